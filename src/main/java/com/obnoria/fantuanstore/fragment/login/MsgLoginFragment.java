/*
 * Shows a phone-number and SMS-code login form that the hosting LoginActivity drives. It prefills
 * the phone field from a stored shared value and forwards taps on the code button to the
 * activity's getMsgCode(). It also exposes trimmed field values, a code setter and a countdown
 * start, so the activity can read and update the form. Every public method uses views or the
 * MsgCodeUtil created in initView, so initView must run first.
 */
package com.obnoria.fantuanstore.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.util.MsgCodeUtil;
import com.zennedor.qyuilib.util.SharedUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.login.LoginActivity;

public class MsgLoginFragment extends QyBaseFragment implements View.OnClickListener {
    private EditText et_phone;
    private EditText et_msg_code;
    private TextView tv_msg_code;
    private MsgCodeUtil codeUtil;

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_msg_login_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        tv_msg_code = view.findViewById(R.id.tv_msg_code);
        // The MsgCodeUtil wraps the code button found just above, so it must be created after that
        // lookup.
        codeUtil = new MsgCodeUtil(tv_msg_code);
        et_msg_code = view.findViewById(R.id.et_msg_code);
        et_phone = view.findViewById(R.id.et_phone);
        // Prefills the phone last stored under TEMP_PHONE_KEY. When the stored value is empty, the
        // field keeps its layout text.
        String temp_phone = (String) SharedUtils.getParam(Contents.TEMP_PHONE_KEY, "");
        if (!TextUtils.isEmpty(temp_phone)) {
            et_phone.setText(temp_phone);
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tv_msg_code.setOnClickListener(this);
    }

    public String getPhone() {
        // Trims surrounding spaces, so "  abc " is returned as "abc".
        return et_phone.getText().toString().trim();
    }

    public String getMsgCode() {
        return et_msg_code.getText().toString().trim();
    }

    public void startMsgCode() {
        codeUtil.startTime();
    }

    public void setMsgCode(String msgCode) {
        // Concatenating with an empty string means a null argument shows as the text "null"
        // instead of clearing the field.
        et_msg_code.setText("" + msgCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg_code:
                //获取验证码
                ((LoginActivity) getActivity()).getMsgCode();
                break;
        }
    }

}
