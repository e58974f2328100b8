package com.zennedor.qyuilib.loadstatus;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennedor.qyuilib.R;

/**
 * The modal "submitting" overlay behind showSubmit / closeSubmit of the base screens. One dialog
 * per screen, reused while it shows; it cannot be cancelled by the user. close() dismisses it
 * and then calls the pending listener once (if any) with the given result, posted to the main
 * looper so that it runs after the caller's own code.
 */
public class QySubmitDialog {

    private final Context context;
    private Dialog dialog;
    /**
     * Only one pending listener: a second show replaces it, and the earlier one is never called.
     */
    private QySubmitCallBackListener listener;

    public QySubmitDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the overlay; the listener (null for none) replaces any pending one.
     */
    public void show(QySubmitCallBackListener listener) {
        this.listener = listener;
        // Built once and kept, tied to the context the screen passed in.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.qy_normal_dialog);
            dialog.setContentView(R.layout.qy_submit_layout);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        // Calling show while the overlay is up only swaps the listener.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the overlay (safe when it is not showing), then tells the pending listener once
     * the caller's code has run.
     */
    public void close(final boolean success) {
        dismiss();
        final QySubmitCallBackListener l = listener;
        // Cleared before posting, so a second close does not call it again. A show from inside the
        // callback keeps its own new listener.
        listener = null;
        if (l != null) {
            // Posting to the main looper means the callback runs later even when close is called
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.submitCallBack(success);
                }
            });
        }
    }

    /**
     * Dismisses without telling the listener (the screen is going away).
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
