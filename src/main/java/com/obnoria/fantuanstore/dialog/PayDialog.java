/*
 * Shows a centered dialog with two checkable payment options and a confirm button. On confirm it
 * sends the selected option's label string to a listener.
 */
package com.obnoria.fantuanstore.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import com.zennedor.qyuilib.dialog.QyBaseDialog;
import com.zennedor.qyuilib.dialog.QyViewHolder;
import com.obnoria.fantuanstore.R;

public class PayDialog extends QyBaseDialog {
    private OnEventListener onEventListener;
    /**
     * Confirming without tapping either option reports this default label.
     */
    private String payType = "支付宝";

    public PayDialog(Context context, OnEventListener onEventListener) {
        super(context, R.style.qy_normal_dialog, R.layout.pay_dialog_layout);
        this.onEventListener = onEventListener;
    }

    public static void Show(Context context, OnEventListener onEventListener) {
        PayDialog dialog = new PayDialog(context, onEventListener);
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        CheckedTextView ct_wechat = holder.getView(R.id.ct_wechat);
        CheckedTextView ct_alipy = holder.getView(R.id.ct_alipy);

        // Each option sets payType, checks its own view and unchecks the other, so after any tap
        // the visible check matches payType.
        holder.setOnClickListener(R.id.ct_wechat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "微信支付";
                ct_wechat.setChecked(true);
                ct_alipy.setChecked(false);
            }
        });

        holder.setOnClickListener(R.id.ct_alipy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "支付宝";
                ct_wechat.setChecked(false);
                ct_alipy.setChecked(true);
            }
        });

        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener is called afterwards; with a null
                // listener the dialog just closes.
                dismiss();
                if(onEventListener!=null)
                    onEventListener.OnEvent(payType);
            }
        });
    }

    public interface OnEventListener{
        void OnEvent(String payType);
    }
}
