package com.zennedor.qyuilib.loadstatus;

/**
 * Told once when the submit overlay opened by showSubmit is closed; success is the value given to
 * closeSubmit.
 */
public interface QySubmitCallBackListener {
    /**
     * Runs on the main thread, after closeSubmit has returned.
     */
    void submitCallBack(boolean success);
}
