/*
 * Splash screen. After a 3000 ms delay it sends a logged-in user to MainActivity and anyone else
 * to LoginActivity, finishing itself either way, and the back key is ignored while it waits.
 */
package com.obnoria.fantuanstore.activity;

import android.os.Bundle;
import android.os.Handler;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.slideback.util.SlideBackUtil;
import com.zennedor.qyuilib.util.SharedUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.login.LoginActivity;
import com.obnoria.fantuanstore.util.UserInfoUtil;

public class StartActivity extends QyBaseActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        isCreateFloatWindow = false;
        SlideBackUtil.isNeedSlideBack  = false;
        setStateBarTranslucent(false);

        // A Handler built without arguments uses the current thread's looper, here the main
        // thread, so isFirstOpen runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirstOpen();
                }
        }, 3000);

    }

    @Override
    public void onRetry() {

    }


    @Override
    public void onBackPressed() {
        //禁用返回键
    }

    private void isFirstOpen() {
        boolean install = (boolean) SharedUtils.getParam(Contents.INSTALL_KEY, false);
        // Both branches call finish, so the splash screen is not left behind the screen it opens.
        if (UserInfoUtil.checkLogin()) {
            mystartActivity(MainActivity.class);
            finish();
        } else {
            //第一次使用或退出登录
            mystartActivity(LoginActivity.class);
            finish();
        }
    }

}
