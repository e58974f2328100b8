package com.obnoria.fantuanstore.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.util.SharedUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.R;

/**
 * Login form for account plus password; the checks and the request are done by the hosting
 * activity.
 */
public class AccountLoginFragment extends QyBaseFragment {
    private EditText et_account;
    private EditText et_pwd;

    /**
     * Nothing to reload: the form sends no request of its own.
     */
    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_account_login_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        et_account = view.findViewById(R.id.et_account);
        et_pwd = view.findViewById(R.id.et_pwd);
        // The account of the last login (SMS or account) prefills the field.
        String temp_phone = (String) SharedUtils.getParam(Contents.TEMP_PHONE_KEY, "");
        // Empty means no earlier login; the field then keeps the text from its layout.
        if (!TextUtils.isEmpty(temp_phone)) {
            et_account.setText(temp_phone);
        }
    }

    /**
     * Returns the entered account with surrounding whitespace removed; never null.
     */
    public String getAccount() {
        // Call only after initView; before it the field is null and this throws.
        return et_account.getText().toString().trim();
    }

    /**
     * Trimmed like the account, so leading or trailing spaces typed into a password never reach
     * the returned value.
     */
    public String getPwd() {
        return et_pwd.getText().toString().trim();
    }
}
