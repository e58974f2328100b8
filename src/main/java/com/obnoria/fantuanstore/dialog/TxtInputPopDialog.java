/*
 * Shows a popup with a text field prefilled with given text, dims the hosting activity while it is
 * open, and hands non-empty text to a listener on send. Show creates a new instance and then calls
 * show. The constructor inflates the layout and sizes the PopupWindow. show fills the field, dims
 * the window, wires dismissal and the buttons, and raises the keyboard. Every way of closing the
 * popup goes through the dismiss listener, which hides the keyboard and undoes the dimming.
 */
package com.obnoria.fantuanstore.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.util.QyScreenUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.R;

public class TxtInputPopDialog {
    private Context context;
    private String content;
    private PopupWindow popupWindow;
    private View tagView;
    private OnContentLisener contentLisener;

    private EditText et_comment_content;
    private TextView re_send_btn, re_cancel;

    /**
     * The constructor is private, so the popup can only be created through Show.
     */
    private TxtInputPopDialog(Context context, View tagView, String content,OnContentLisener contentLisener) {
        this.tagView=tagView;
        this.context=context;
        this.content=content;
        this.contentLisener=contentLisener;
        View view = LayoutInflater.from(context).inflate(R.layout.txt_input_dialog_layout, null);
        et_comment_content = view.findViewById(R.id.et_comment_content);
        re_send_btn = view.findViewById(R.id.re_send_btn);
        re_cancel = view.findViewById(R.id.re_cancel);
        int[] windowSize = QyScreenUtil.getScreenSize();
        // The popup is 80% of the screen width, so 1080 px gives 864 px, while its height follows
        // the content.
        int popWidth = (int) (windowSize[0]*0.8);
        popupWindow = new PopupWindow(view, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private void show() {
        et_comment_content.requestFocus();
        et_comment_content.setText(content);
        // Only when the text is non-empty is the cursor moved to its end and the field made
        // multi-line.
        if(!TextUtils.isEmpty(content)){
            et_comment_content.setSelection(et_comment_content.getText().toString().length());
            et_comment_content.setSingleLine(false);
        }

        // The context is cast to Activity here and in the dismiss listener, so Show needs an
        // Activity context or this throws ClassCastException. Setting alpha to 0.4 together with
        // FLAG_DIM_BEHIND dims the activity window while the popup is up.
        WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
        //0.0-1.0
        lp.alpha=0.4f;
        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)context).getWindow().setAttributes(lp);

        // Making the popup focusable lets the text field take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(tagView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores alpha 1.0 and clears the dim flag, whether the popup closed through
                // send, cancel or any other dismissal.
                closeKeybord();
                WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
                //0.0-1.0
                lp.alpha=1.0f;
                ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity)context).getWindow().setAttributes(lp);
            }
        });
        re_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String s = et_comment_content.getText().toString();
                    // Empty text only shows a toast and leaves the popup open; otherwise the popup
                    // closes before the listener receives the text.
                    if (TextUtils.isEmpty(s)) {
                        ToastUtils.showToast("内容不能为空", Toast.LENGTH_LONG);
                        return;
                    }
                    popupWindow.dismiss();
                    if (contentLisener != null) {
                        contentLisener.onContent(s);
                    }
                }
        });
        re_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        showSoftInput();
    }



    public static void Show(Context context, View tagView,String content,OnContentLisener contentLisener){
        TxtInputPopDialog dialog=new TxtInputPopDialog(context,tagView,content,contentLisener);
        dialog.show();
    }

    private void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(et_comment_content!=null)
        imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(), 0);
    }

    public interface OnContentLisener{
        public void onContent(String content);
    }

    /**
     * toggleSoftInput flips the keyboard state, so this shows the keyboard only if it was hidden.
     */
    public void showSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
