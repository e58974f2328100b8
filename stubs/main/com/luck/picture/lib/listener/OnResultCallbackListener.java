package com.luck.picture.lib.listener;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Stand-in for PictureSelector's result listener (com.luck.picture.lib): not generic, and with no
 * onCancel, as every caller in the app implements it.
 */
public interface OnResultCallbackListener {
    void onResult(List<LocalMedia> result);
}
