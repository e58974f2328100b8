/*
 * Security center screen with a back button and two entries: one opens UpdateAccountActivity and
 * the other opens UpdatePwdActivity. It loads no data, and each entry starts its screen without
 * passing extras.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanstore.R;

public class SecurityCenterActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_title;
    private TextView tv_account;
    private TextView tv_update_pwd;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_security_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Sets a white status bar, using the style helper from QyBaseActivity.
        setStateBarStyle("#ffffff",true);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        tv_account = findViewById(R.id.tv_account);
        tv_update_pwd = findViewById(R.id.tv_update_pwd);
        tv_title.setText("安全中心");
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_account.setOnClickListener(this);
        tv_update_pwd.setOnClickListener(this);
    }

    @Override
    public  void  onRetry( ){

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            // This screen stays on the back stack, so returning from the account or password
            // screen lands here again.
            case R.id.tv_account:
                mystartActivity(UpdateAccountActivity.class);
                break;
            case R.id.tv_update_pwd:
                mystartActivity(UpdatePwdActivity.class);
                break;
        }
    }
}
