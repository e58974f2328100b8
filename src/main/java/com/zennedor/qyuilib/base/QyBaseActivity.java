package com.zennedor.qyuilib.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.zennedor.qyuilib.R;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitDialog;
import com.zennedor.qyuilib.slideback.util.SlideBackUtil;
import com.zennedor.qyuilib.util.QyScreenUtil;

import java.util.HashMap;

/**
 * Base of every screen. onCreate puts the page (getContentLayoutId) into a status layout and
 * then runs initView, addListener and initData, in that order. The page starts in the content
 * state; showLoading / showEmptyData / showError / showNetWorkError switch it, and the retry
 * button of the two error views calls onRetry(). showSubmit / closeSubmit drive a modal
 * "submitting" overlay. Results of mystartActivityForResult go to the listener given for the
 * request code.
 */
public abstract class QyBaseActivity extends FragmentActivity {

    /**
     * Kept for screens that opt out of the float window (the splash); the base attaches none.
     */
    protected boolean isCreateFloatWindow = true;

    /**
     * The stack of live screens.
     */
    protected QyAppManager appManager;

    private QyStatusLayoutManager statusLayoutManager;
    private QySubmitDialog submitDialog;
    private final HashMap<Integer, ResultActivityCallBackListener> resultListeners = new HashMap<>();
    private SlideBackUtil slideBack;
    private boolean slideIntercepted;

    protected abstract int getContentLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected void addListener(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Called by the retry button of the error and network-error views.
     */
    public abstract void onRetry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = QyAppManager.getAppManager();
        appManager.addActivity(this);
        submitDialog = new QySubmitDialog(this);
        // The page is wrapped before setContentView, so getRootView() holds the content and every
        // state view. The Runnable forwards the retry button to onRetry().
        statusLayoutManager = new QyStatusLayoutManager(this, getContentLayoutId(), new Runnable() {
            @Override
            public void run() {
                onRetry();
            }
        });
        setContentView(statusLayoutManager.getRootView());
        // The flag is static and shared by every screen, so it is reset here. A page that sets it
        // to false in initView gets no slide-back.
        SlideBackUtil.isNeedSlideBack = true;
        initView(savedInstanceState);
        if (SlideBackUtil.isNeedSlideBack) {
            slideBack = new SlideBackUtil(this);
        }
        addListener(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The overlay is dismissed before the screen goes, so no dialog window outlives it.
        submitDialog.dismiss();
        appManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            slideIntercepted = false;
        }
        // Once the slide-back claims a gesture, the rest of it never reaches the views. The flag
        // is reset on each ACTION_DOWN, so the cancel is sent once per gesture.
        if (slideBack != null && slideBack.onTouchEvent(ev)) {
            if (!slideIntercepted) {
                // The views saw the start of the gesture: tell them it is not theirs.
                slideIntercepted = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---------------------------------------------------------------- starting screens

    protected void mystartActivity(Class<?> cls) {
        mystartActivity(cls, null);
    }

    protected void mystartActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void mystartActivityForResult(Class<?> cls, int requestCode, ResultActivityCallBackListener listener) {
        mystartActivityForResult(cls, null, requestCode, listener);
    }

    /**
     * Starts cls for a result; the listener is called with every result for requestCode,
     * including a cancel with null data.
     */
    protected void mystartActivityForResult(Class<?> cls, Bundle bundle, int requestCode,
                                            ResultActivityCallBackListener listener) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // An earlier listener for the same request code is replaced.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removed on delivery, so each listener is called at most once; a second result for the
        // code finds none.
        ResultActivityCallBackListener listener = resultListeners.remove(requestCode);
        if (listener != null) {
            listener.callBack(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------- status bar

    /**
     * Status bar in the given colour ("#rrggbb"), the page below it; darkFont = dark icons.
     */
    protected void setStateBarStyle(String color, boolean darkFont) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        window.setStatusBarColor(Color.parseColor(color));
        // Replaces every system UI flag, which clears LAYOUT_FULLSCREEN; offsetView reads that
        // flag to tell this page from a translucent one.
        window.getDecorView().setSystemUiVisibility(darkFont ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    /**
     * Transparent status bar with the page drawn under it; darkFont = dark icons.
     */
    protected void setStateBarTranslucent(boolean darkFont) {
        applyStateBarTranslucent(this, darkFont);
    }

    /**
     * As setStateBarTranslucent(boolean), and the title bar is offset (setOffsetView) so its
     * content clears the status bar while its background runs under it.
     */
    protected void setStateBarTranslucent(View titleBar, boolean darkFont) {
        applyStateBarTranslucent(this, darkFont);
        offsetView(this, titleBar);
    }

    /**
     * On a page drawn under the status bar, pushes v's content down by the status-bar height
     * (top padding, and a fixed height grows by as much), so its background still runs under the
     * bar. Done once per line of nested views: nothing happens when v, a view around it or a view
     * inside it was offset already. Does nothing on a page whose status bar is coloured
     * (setStateBarStyle), which already starts below it.
     */
    protected void setOffsetView(View v) {
        offsetView(this, v);
    }

    /**
     * Same as setOffsetView(View); the flag is accepted for the callers and changes nothing.
     */
    protected void setOffsetView(View v, boolean b) {
        offsetView(this, v);
    }

    static void applyStateBarTranslucent(Activity activity, boolean darkFont) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    static void offsetView(Activity activity, View v) {
        if (v == null || activity == null || isOffset(v)) {
            return;
        }
        // A view whose ancestor was offset already is left alone, so the padding is not added
        // twice.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).getTag(R.id.qy_offset_tag) != null) {
                return;
            }
        }
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Without LAYOUT_FULLSCREEN the page already starts below the status bar.
        if ((visibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            return;
        }
        int height = QyScreenUtil.getStatusBarHeight(activity);
        // For example, a 72 px status bar turns a top padding of 8 into 80, and a fixed height of
        // 144 into 216.
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + height, v.getPaddingRight(), v.getPaddingBottom());
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left as they are; a wrapped view grows by
        // the padding on its own.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            v.setLayoutParams(lp);
        }
        // Marks the view so the same view, its ancestors and its descendants are not offset again.
        v.setTag(R.id.qy_offset_tag, Boolean.TRUE);
    }

    /**
     * True when v or a view inside it has been offset already.
     */
    private static boolean isOffset(View v) {
        if (v.getTag(R.id.qy_offset_tag) != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isOffset(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- page states

    protected void showLoading() {
        statusLayoutManager.showLoading();
    }

    protected void showContent() {
        statusLayoutManager.showContent();
    }

    protected void showError() {
        statusLayoutManager.showError();
    }

    protected void showEmptyData() {
        statusLayoutManager.showEmptyData();
    }

    protected void showNetWorkError() {
        statusLayoutManager.showNetWorkError();
    }

    // ---------------------------------------------------------------- submit overlay

    /**
     * Shows the submit overlay with no listener (any pending one is dropped).
     */
    protected void showSubmit() {
        submitDialog.show(null);
    }

    /**
     * Shows the submit overlay; closeSubmit dismisses it and then calls the listener once.
     */
    protected void showSubmit(QySubmitCallBackListener listener) {
        submitDialog.show(listener);
    }

    protected void closeSubmit(boolean success) {
        submitDialog.close(success);
    }
}
