package com.zennedor.qyuilib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennedor.qyuilib.R;
import com.zennedor.qyuilib.base.QyAppManager;

/**
 * A system notice that must be confirmed: title, message and one confirm button. Back does
 * nothing; confirming closes every other screen, calls confirm() (the subclass opens what comes
 * next) and closes the notice. Declare subclasses in the manifest with the qy_system_confirm
 * theme to show it over the current screen.
 */
public abstract class SystemConfirmActivity extends Activity {

    private static final String EXTRA_TITLE = "qy_title";
    private static final String EXTRA_CONTENT = "qy_content";

    /**
     * Opens the notice from any Context (a BroadcastReceiver's included).
     */
    public static void show(Context context, Class<? extends SystemConfirmActivity> cls, String title, String content) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * What the confirm button does before the notice closes.
     */
    public abstract void confirm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qy_activity_system_confirm);
        // Taps outside the notice do not close it, the same as Back.
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.qy_tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.qy_tv_content)).setText(getIntent().getStringExtra(EXTRA_CONTENT));
        findViewById(R.id.qy_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stack is filled by QyBaseActivity, which this class does not extend,
                // so the notice is not closed here and needs its own finish() below. The stack is
                // emptied before confirm(), so the screen that confirm() opens is not among those
                // finished.
                QyAppManager.getAppManager().finishAllActivity();
                confirm();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The notice has to be confirmed.
    }
}
