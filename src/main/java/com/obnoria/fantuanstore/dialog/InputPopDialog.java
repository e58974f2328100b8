/*
 * Shows a full-width text box pinned to the bottom of the screen in a PopupWindow, fills it with
 * the given text, and passes the submitted text to a callback. The static Show builds an instance
 * and calls show. show dims the host activity window, wires the dismiss and send handlers, and
 * raises the keyboard; dismissing restores the window and hides the keyboard. The context has to
 * be an Activity, because its window is cast and changed.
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

import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.R;

public class InputPopDialog {
    private View tagView;
    private Context context;
    private String content;
    private OnContentLisener contentLisener;
    private PopupWindow popupWindow;
    private EditText et_comment_content;
    private TextView re_send_btn;

    /**
     * The layout is inflated without a parent, so the popup's own size, MATCH_PARENT wide by
     * WRAP_CONTENT tall, decides its size.
     */
    private InputPopDialog(Context context, View tagView, String content, OnContentLisener contentLisener) {
        this.tagView = tagView;
        this.context = context;
        this.content = content;
        this.contentLisener = contentLisener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout, null);
        et_comment_content = contentView.findViewById(R.id.et_comment_content);
        re_send_btn = contentView.findViewById(R.id.re_send_btn);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void show() {
        et_comment_content.requestFocus();
        et_comment_content.setText(content);
        // Puts the cursor after the prefilled text, so "abc" gives selection 3. This is skipped
        // for empty or null content.
        if (!TextUtils.isEmpty(content)) et_comment_content.setSelection(et_comment_content.getText().toString().length());
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // An alpha of 0.4 together with FLAG_DIM_BEHIND darkens the activity while the popup is
        // open; onDismiss sets alpha back to 1 and clears the flag.
        params.alpha = 0.4f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(params);
        // Focusable lets the EditText inside the popup receive key input; ColorDrawable(0) is a
        // fully transparent background.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置键盘弹出模式
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // ADJUST_RESIZE, set just above, lets the popup anchored at the bottom stay above the
        // keyboard.
        popupWindow.showAtLocation(tagView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeKeybord();
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
        re_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment_content.getText().toString();
                // Empty text keeps the popup open and shows a toast. Otherwise the popup is
                // dismissed before the callback runs, so the window is already restored when the
                // callback starts.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("内容不能为空", Toast.LENGTH_LONG);
                    return;
                } else {
                    popupWindow.dismiss();
                    if (contentLisener != null) contentLisener.onContent(content);
                }
            }
        });

        showSoftInput();

    }

    public static void Show(Context context, View tagView, String content, OnContentLisener contentLisener) {
        new InputPopDialog(context, tagView, content, contentLisener).show();
    }

    private void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != et_comment_content) {
            imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(), 0);
        }
    }

    /**
     * 弹出输入框
     */
    public void showSoftInput() {
        // 获取InputMethodManager，并显示它
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard state rather than forcing it on, so it only shows
        // the keyboard if it was hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static interface OnContentLisener {
        void onContent(String content);
    }
}
