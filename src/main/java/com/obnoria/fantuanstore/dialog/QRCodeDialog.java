/*
 * Shows a centered dialog holding a QR code image for a given code, with a confirm button that
 * closes it. onBindView renders the bitmap through QRCodeUtil and places it in the ImageView.
 */
package com.obnoria.fantuanstore.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.zennedor.qyuilib.dialog.QyBaseDialog;
import com.zennedor.qyuilib.dialog.QyViewHolder;
import com.zennedor.qyuilib.util.QyDisplayUtil;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.util.QRCodeUtil;

public class QRCodeDialog extends QyBaseDialog {
    private Context context;
    private String code;

    public QRCodeDialog(Context context,String code) {
        super(context, R.style.qy_normal_dialog, R.layout.qr_code_dialog_layout);
        this.code = code;
        this.context = context;
    }

    public static void Show(Context context,String code) {
        QRCodeDialog dialog = new QRCodeDialog(context,code);
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        ImageView im_content = holder.getView(R.id.im_content);
        // The encoded text is "fantuan-" followed by code, so code 123 gives fantuan-123. Width
        // and height are both 200dp converted to pixels for the current device, and UTF-8 and the
        // two colors are passed through unchanged.
        Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap("fantuan-"+code, QyDisplayUtil.dp2px(context,200f), QyDisplayUtil.dp2px(context,200f), "UTF-8",
                "H", "5", Color.parseColor("#000000"), Color.parseColor("#ffffff"));

        im_content.setImageBitmap(qrCodeBitmap);

        holder.setOnClickListener(R.id.confirm_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
