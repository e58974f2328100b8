/*
 * Hosts three bottom tabs (home, goods and orders) in the re_content container. It switches tabs
 * by hiding each fragment it knows of, then showing or lazily adding the chosen one, all in one
 * transaction. The three CheckedTextViews are kept in step by hand in initView, onClick and
 * onNewIntent. Other screens reach a tab through onNewIntent with a position extra, which also
 * posts EventBusMsg refresh codes for that tab's lists. The EventBus registration made in initView
 * is removed in onDestroy, and the back key sends the app home instead of closing this screen.
 */
package com.obnoria.fantuanstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.slideback.util.SlideBackUtil;
import com.zennedor.qyuilib.util.AppUtil;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.fragment.GoodsManagerFragment;
import com.obnoria.fantuanstore.fragment.IndexFragment;
import com.obnoria.fantuanstore.fragment.OrderManagerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends QyBaseActivity implements View.OnClickListener {

    private CheckedTextView rb_index;
    private CheckedTextView rb_goods ;
    private CheckedTextView rb_order;

    private IndexFragment mIndexFragment;
    private GoodsManagerFragment mGoodsManagerFragment;
    private OrderManagerFragment mOrderManagerFragment;

    private FragmentManager fm;

    /**
     * Holds the last tab index received through onNewIntent. Tab clicks do not update it.
     */
    private int position = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // The flag is static, so turning swipe-back off here stays in effect until some other
        // screen sets it again.
        SlideBackUtil.isNeedSlideBack = false;

        fm = getSupportFragmentManager();
        // Tabs restored by the FragmentManager (after a rotation or a process restore) are taken
        // up again, so that showing one tab hides the others.
        mIndexFragment = (IndexFragment) fm.findFragmentByTag("index");
        mGoodsManagerFragment = (GoodsManagerFragment) fm.findFragmentByTag("goods");
        mOrderManagerFragment = (OrderManagerFragment) fm.findFragmentByTag("order");

        rb_index = findViewById(R.id.rb_index);
        rb_goods = findViewById(R.id.rb_goods);
        rb_order = findViewById(R.id.rb_order);
        // Always opens on the home tab. showPositionFragment(0) either adds a new IndexFragment or
        // shows the one restored above.
        rb_index.setChecked(true);
        rb_goods.setChecked(false);
        rb_order.setChecked(false);
        showPositionFragment(0);

        // Registration works because OnEvent below is a public @Subscribe method; EventBus refuses
        // to register a class that has none.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        rb_index.setOnClickListener(this);
        rb_goods.setOnClickListener(this);
        rb_order.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // The flag is read for every intent but only checked in the orders branch.
            String stringExtra = intent.getStringExtra("flag");
            // A missing extra defaults to 0, the home tab. Any value outside 0 to 2 matches no
            // case, so nothing changes.
            position = intent.getIntExtra("position", 0);
            switch (position) {
                case 0:
                    rb_index.setChecked(true);
                    rb_goods.setChecked(false);
                    rb_order.setChecked(false);
                    showPositionFragment(position);
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                    break;
                case 1:
                    rb_index.setChecked(false);
                    rb_goods.setChecked(true);
                    rb_order.setChecked(false);
                    showPositionFragment(position);
                    // Both goods lists are refreshed on this tab.
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                    break;
                case 2:
                    rb_index.setChecked(false);
                    rb_goods.setChecked(false);
                    rb_order.setChecked(true);
                    showPositionFragment(position);
                    // The sticky post stays stored in EventBus, so a subscriber that registers
                    // after this call still receives it. It is sent only when the flag equals the
                    // literal text exactly.
                    if (!TextUtils.isEmpty(stringExtra)){
                        if (stringExtra.equals("线下")){
                            EventBus.getDefault().postSticky(new EventBusMsg(Contents.REFRESH_ORDER,"线下"));
                        }
                    }
                    // Plain posts reach only subscribers that are already registered at the moment
                    // they are posted.
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_1));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_2));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_3));
                    break;
            }
        }
    }

    /**
     * Each check is needed because fragments are created lazily, so a tab that was never opened
     * has no fragment to hide.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (null != mIndexFragment) {
            transaction.hide(mIndexFragment);
        }
        if (null != mGoodsManagerFragment) {
            transaction.hide(mGoodsManagerFragment);
        }
        if (null != mOrderManagerFragment) {
            transaction.hide(mOrderManagerFragment);
        }
    }

    /**
     * Hiding all and then showing one in the same transaction means exactly one known tab is
     * visible after the commit.
     */
    private void showPositionFragment(int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        switch (position) {
            case 0:
                // The fragment is looked up by tag again before a new one is created, so one
                // already held by the manager is not added a second time.
                mIndexFragment = (IndexFragment) fm.findFragmentByTag("index");
                if (null == mIndexFragment) {
                    mIndexFragment = new IndexFragment();
                    // A newly added fragment is visible at once; only the others were hidden.
                    transaction.add(R.id.re_content, mIndexFragment, "index");
                } else {
                    transaction.show(mIndexFragment);
                }
                break;
            case 1:
                mGoodsManagerFragment = (GoodsManagerFragment) fm.findFragmentByTag("goods");
                if (null == mGoodsManagerFragment) {
                    mGoodsManagerFragment = new GoodsManagerFragment();
                    transaction.add(R.id.re_content, mGoodsManagerFragment, "goods");
                } else {
                    transaction.show(mGoodsManagerFragment);
                }
                break;
            case 2:
                mOrderManagerFragment = (OrderManagerFragment) fm.findFragmentByTag("order");
                if (null == mOrderManagerFragment) {
                    mOrderManagerFragment = new OrderManagerFragment();
                    transaction.add(R.id.re_content, mOrderManagerFragment, "order");
                } else {
                    transaction.show(mOrderManagerFragment);
                }
                break;
        }
        // commit schedules the transaction rather than running it at once, so the fragments change
        // on a later pass of the main thread.
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is handed to AppUtil.BackHomeApp and reported as consumed, so the default back
        // handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.BackHomeApp(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        // Each branch sets the same checked states as onNewIntent, but a click posts no refresh
        // events.
        switch (v.getId()) {
            case R.id.rb_index:
                rb_index.setChecked(true);
                rb_goods.setChecked(false);
                rb_order.setChecked(false);
                showPositionFragment(0);
                break;
            case R.id.rb_goods:
                rb_index.setChecked(false);
                rb_goods.setChecked(true);
                rb_order.setChecked(false);
                showPositionFragment(1);
                break;
            case R.id.rb_order:
                rb_index.setChecked(false);
                rb_goods.setChecked(false);
                rb_order.setChecked(true);
                showPositionFragment(2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty; its presence lets the register call in initView succeed.
     */
    @Subscribe
    public void OnEvent(EventBusMsg eventBusMsg) {

    }
}
