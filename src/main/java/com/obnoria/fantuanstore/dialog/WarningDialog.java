/*
 * Shows a centered, cancelable two-button prompt from the warning dialog layout. Show builds and
 * displays it in one call, and onBindView fills in the title and message when the base dialog
 * binds its view.
 */
package com.obnoria.fantuanstore.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zennedor.qyuilib.dialog.QyBaseDialog;
import com.zennedor.qyuilib.dialog.QyViewHolder;
import com.obnoria.fantuanstore.R;

/**
 * System prompt with a title, a message and 取消 / 确定; only 确定 reports back, cancel, back and a
 * touch outside just close it.
 */
public class WarningDialog extends QyBaseDialog {
    private String title;
    private String message;
    /**
     * Called only from the confirm button.
     */
    private OnEventListener onEventListener;

    /**
     * Title and message are kept in fields and only reach the views once onBindView runs.
     */
    public WarningDialog(Context context, String title, String message, OnEventListener onEventListener) {
        super(context, R.style.qy_normal_dialog, R.layout.warning_dialog_layout);
        this.title = title;
        this.message = message;
        this.onEventListener = onEventListener;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The gravity is set before show, so the dialog opens centered.
     */
    public static void Show(Context context, String title, String message, OnEventListener onEventListener) {
        WarningDialog dialog = new WarningDialog(context, title, message, onEventListener);
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_title.setText(title);
        tv_content.setText(message);

        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then runs the caller's action.
                dismiss();
                // No null check is made here, so callers must pass a listener.
                onEventListener.onEvent();
            }
        });
    }

    /**
     * Single callback with no arguments; the caller keeps any state it needs.
     */
    public interface OnEventListener {
        void onEvent();
    }
}
