/*
 * Confirmation screen that, on confirm, starts LoginActivity in a new task using
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.obnoria.fantuanstore.activity.login;

import android.content.Intent;

import com.zennedor.qyuilib.activity.SystemConfirmActivity;

public class OtherDevicesLoginActivity extends SystemConfirmActivity {

    @Override
    public void confirm() {
        Intent intent = new Intent(OtherDevicesLoginActivity.this,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
