/*
 * Hosts four order lists in one container and switches between them with a radio-button menu. Each
 * button maps to a position from 0 to 3. showPositionFragment hides whatever child fragments are
 * already held, then shows the one for that position, or creates it and adds it under a fixed tag.
 * Each list is therefore built once and kept alive while hidden. A sticky EventBus event can jump
 * straight to the fourth list, so fm and rg_menu must be set before that event can arrive.
 */
package com.obnoria.fantuanstore.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennedor.qyuilib.base.QyBaseFragment;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.fragment.ordermanager.GoodsOrderFragment;
import com.obnoria.fantuanstore.fragment.ordermanager.UnLineOrderFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderManagerFragment extends QyBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_menu;

    private RelativeLayout re_title_bar;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_order_mamager_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View mContentView) {
        re_title_bar = mContentView.findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);

        rg_menu = mContentView.findViewById(R.id.rg_menu);
        // fm has to be assigned before showPositionFragment runs, because that method begins its
        // transaction on it.
        fm = getChildFragmentManager();
        // The explicit call on the next line shows the first list whether or not a change listener
        // is already attached when this button gets checked.
        rg_menu.check(R.id.rb_setKill);
        showPositionFragment(0);
        // Registering comes last because a sticky event is delivered to OnEvent during register,
        // and that handler uses rg_menu and fm, which are set above.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        rg_menu.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Acts only on a REFRESH_ORDER event whose message equals the literal text checked below; any
     * other event is ignored and stays sticky.
     */
    @Subscribe(sticky = true)
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_ORDER && !TextUtils.isEmpty(msg.getMsg()) && msg.getMsg().equals("线下")) {
            rg_menu.check(R.id.rb_unline);
            showPositionFragment(3);
            Log.v("map","执行粘性事件=" + msg.getMsg());
            // Removing the sticky event stops it being redelivered by the next register, which
            // runs again if the view is recreated.
            EventBus.getDefault().removeStickyEvent(msg);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button id maps to the position whose child fragment it shows; an id not listed here
        // changes nothing.
        switch (checkedId) {
            case R.id.rb_setKill:
                showPositionFragment(0);
                break;
            case R.id.rb_twoGroup:
                showPositionFragment(1);
                break;
            case R.id.rb_setMeal:
                showPositionFragment(2);
                break;
            case R.id.rb_unline:
                showPositionFragment(3);
                break;
        }
    }

    @Override
    public void onRetry() {

    }

    /**
     * Cached child fragments, null until first shown; showPositionFragment re-reads each one from
     * the fragment manager by tag before using it.
     */
    private GoodsOrderFragment mSetKillOrderFragment;
    private GoodsOrderFragment mTwoGroupOrderFragment;
    private GoodsOrderFragment mSetMealOrderFragment;
    private UnLineOrderFragment mUnLineOrderFragment;

    private FragmentManager fm;

    /**
     * Only fragments that have already been looked up are hidden, since a null field cannot be
     * passed to hide.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (null != mSetKillOrderFragment) transaction.hide(mSetKillOrderFragment);
        if (null != mTwoGroupOrderFragment) transaction.hide(mTwoGroupOrderFragment);
        if ( null != mSetMealOrderFragment) transaction.hide(mSetMealOrderFragment);
        if (null != mUnLineOrderFragment) transaction.hide(mUnLineOrderFragment);
    }

    /**
     * Positions 0 to 2 build a GoodsOrderFragment with a kind string, and position 3 builds an
     * UnLineOrderFragment; any other position only hides. Example: calling showPositionFragment(1)
     * twice, the first call finds no "TwoGroupOrderFragment" tag and adds a new instance, and the
     * second finds it and shows it.
     */
    private void showPositionFragment(int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        switch (position) {
            case 0:
                // Looking up by tag first reuses an instance the fragment manager already holds,
                // so switching back never adds a duplicate to re_content.
                mSetKillOrderFragment = (GoodsOrderFragment) fm.findFragmentByTag("SetKillOrderFragment");
                if (null == mSetKillOrderFragment) {
                    mSetKillOrderFragment = GoodsOrderFragment.getInstantiate("secKill");
                    transaction.add(R.id.re_content, mSetKillOrderFragment, "SetKillOrderFragment");
                } else {
                    transaction.show(mSetKillOrderFragment);
                }
                break;
            case 1:
                mTwoGroupOrderFragment = (GoodsOrderFragment) fm.findFragmentByTag("TwoGroupOrderFragment");
                if (null == mTwoGroupOrderFragment) {
                    mTwoGroupOrderFragment = GoodsOrderFragment.getInstantiate("twoGroup");
                    transaction.add(R.id.re_content, mTwoGroupOrderFragment, "TwoGroupOrderFragment");
                } else {
                    transaction.show(mTwoGroupOrderFragment);
                }
                break;
            case 2:
                mSetMealOrderFragment = (GoodsOrderFragment) fm.findFragmentByTag("SetMealOrderFragment");
                if (null == mSetMealOrderFragment) {
                    mSetMealOrderFragment = GoodsOrderFragment.getInstantiate("setMeal");
                    transaction.add(R.id.re_content, mSetMealOrderFragment, "SetMealOrderFragment");
                } else {
                    transaction.show(mSetMealOrderFragment);
                }
                break;
            case 3:
                mUnLineOrderFragment = (UnLineOrderFragment) fm.findFragmentByTag("UnLineOrderFragment");
                if (null == mUnLineOrderFragment) {
                    mUnLineOrderFragment = new UnLineOrderFragment();
                    transaction.add(R.id.re_content, mUnLineOrderFragment, "UnLineOrderFragment");
                } else {
                    transaction.show(mUnLineOrderFragment);
                }
                break;
        }
        // Committed at once, so the next call's lookup by tag finds a fragment just added: check
        // in OnEvent runs the listener before the explicit call there.
        transaction.commitNow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in initView.
        EventBus.getDefault().unregister(this);
    }
}
