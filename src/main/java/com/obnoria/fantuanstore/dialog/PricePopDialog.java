/*
 * Shows a centered popup at 80% of screen width with a title, an input box and send and cancel
 * buttons, and passes the entered text to a callback. The caller's type sets the input mode and
 * length limit: 1 for whole-number quantities, 2 for prices that must parse as a float, and 3 for
 * free text. Show builds the popup and calls show, which sets up the field, dims the activity
 * window, wires the buttons and raises the keyboard. The context has to be an Activity, because
 * its window is cast and changed.
 */
package com.obnoria.fantuanstore.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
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

public class PricePopDialog {
    private TextView tv_title;
    private String title;
    /**
     * Any value other than 1, 2 or 3 leaves the EditText's input type and filters as they are and
     * skips the price check.
     */
    private int type; // 1 数量 2  价格  3 地址
    private View tagView;
    private Context context;
    private String content;
    private OnContentLisener contentLisener;
    private PopupWindow popupWindow;
    private EditText et_comment_content;
    private TextView re_send_btn;
    private TextView re_cancel;

    private PricePopDialog(Context context, View tagView, String title, int type, String content, OnContentLisener contentLisener) {
        this.tagView = tagView;
        this.context = context;
        this.content = content;
        this.title = title;
        this.type = type;
        this.contentLisener = contentLisener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.txt_input_dialog_layout, null);
        et_comment_content = contentView.findViewById(R.id.et_comment_content);
        re_send_btn = contentView.findViewById(R.id.re_send_btn);
        re_cancel = contentView.findViewById(R.id.re_cancel);
        tv_title = contentView.findViewById(R.id.tv_title);
        // Takes 80% of the first value from QyScreenUtil.getScreenSize(); for example 1080 gives
        // 864, and the int cast drops any fraction.
        int width = (int) (QyScreenUtil.getScreenSize()[0] * 0.8);
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void show() {
        et_comment_content.requestFocus();
        if (type == 1) {
            et_comment_content.setInputType(InputType.TYPE_CLASS_NUMBER);
            // LengthFilter(6) caps a quantity at six digits, so the largest is 999999;
            // TYPE_CLASS_NUMBER alone allows no decimal point.
            et_comment_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            et_comment_content.setSingleLine(false);
        } else if (type == 2) {
            et_comment_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The decimal flag allows a decimal point, and ten characters fit input such as
            // 1234567.89.
            et_comment_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            et_comment_content.setSingleLine(false);
        } else if (type == 3) {
            et_comment_content.setInputType(InputType.TYPE_CLASS_TEXT);
            // Free text is capped at 80 characters.
            et_comment_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
            et_comment_content.setSingleLine(false);
        }
        tv_title.setText(title);
        et_comment_content.setText(content);
        // Puts the cursor after any prefilled text, so "12.5" gives selection 4.
        if (!TextUtils.isEmpty(content))
            et_comment_content.setSelection(et_comment_content.getText().toString().length());
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.4f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置键盘弹出模式
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centers the popup with zero offsets in the window that holds tagView; tagView only
        // supplies that window.
        popupWindow.showAtLocation(tagView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeKeybord();
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
        re_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("内容不能为空", Toast.LENGTH_LONG);
                    return;
                } else {
                    // Only prices are checked. Float.parseFloat rejects text such as "." and keeps
                    // the popup open with a toast, while "1." parses and passes.
                    if (type == 2) {
                        try {
                            Float.parseFloat(content);
                        } catch (NumberFormatException e) {
                            ToastUtils.showToast("请输入合法的价格", Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    // Dismissing before the callback means the keyboard is already hidden when the
                    // callback runs.
                    popupWindow.dismiss();
                    if (contentLisener != null) contentLisener.onContent(content);
                }
            }
        });
        re_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses and never calls the callback.
                popupWindow.dismiss();
            }
        });
        showSoftInput();

    }

    public static void Show(Context context, View tagView,String title,int type, String content, OnContentLisener contentLisener) {
        new PricePopDialog(context, tagView,title,type, content, contentLisener).show();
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
        // toggleSoftInput switches the keyboard state, so the keyboard appears only if it was
        // hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static interface OnContentLisener {
        void onContent(String content);
    }
}
