package com.zennedor.qyuilib.interfaces;

import android.content.Intent;

/**
 * Result of a screen started with mystartActivityForResult; called for every result, including a
 * cancel with null data.
 */
public interface ResultActivityCallBackListener {
    /**
     * data is null on a cancel; check resultCode before reading it.
     */
    void callBack(int requestCode, int resultCode, Intent data);
}
