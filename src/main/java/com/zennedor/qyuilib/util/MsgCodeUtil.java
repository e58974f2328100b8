package com.zennedor.qyuilib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * SMS-code resend countdown on a button: startTime() disables it and shows the seconds left
 * ("60秒后重发" ... "1秒后重发"), then puts its text back and enables it again.
 */
public class MsgCodeUtil {

    private static final int SECONDS = 60;

    private final TextView button;
    /**
     * Ticks are posted to the main looper. startTime must also run on the main thread, since it
     * sets the button directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence normalText;
    private int left;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count drops before it is shown: 60 is shown at start, 59 after one second, and
            // the text comes back on the 60th tick.
            left--;
            if (left <= 0) {
                running = false;
                button.setText(normalText);
                button.setEnabled(true);
            } else {
                button.setText(left + "秒后重发");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MsgCodeUtil(TextView button) {
        this.button = button;
    }

    public void startTime() {
        // A second tap during the countdown is ignored, so the saved text is never overwritten
        // with a countdown label.
        if (running) {
            return;
        }
        running = true;
        normalText = button.getText();
        left = SECONDS;
        button.setEnabled(false);
        button.setText(left + "秒后重发");
        handler.postDelayed(tick, 1000);
    }
}
