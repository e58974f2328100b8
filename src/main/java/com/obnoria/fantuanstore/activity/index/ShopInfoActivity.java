/*
 * Shows the shop's qualification screen with two tabs, basic information and certification, each
 * hosted by its own fragment in the re_content container. The starting tab comes from the
 * "position" extra, and later tab changes arrive through the radio group's checked-change
 * listener. Every switch runs showPositionFragment, which hides whatever fragments exist and then
 * shows or adds the chosen one. Each fragment is therefore created once and kept alive while
 * hidden.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.fragment.index.AuthenticationShopFragment;
import com.obnoria.fantuanstore.fragment.index.BasicsShopInfoFragment;

/**
 * @description : 商家资质
 * @package : com.obnoria.fantuanstore.activity.index
 */
public class ShopInfoActivity extends QyBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView im_back;
    private RadioGroup rg_menu;
    private FragmentManager fm;
    /**
     * Both fragment fields stay null until their tab is first shown; hideAllFragment skips the
     * null ones.
     */
    private BasicsShopInfoFragment mBasicsShopInfoFragment;
    private AuthenticationShopFragment mAuthenticationShopFragment;
    private int position;

    @Override
    protected void addListener(Bundle bundle) {
        super.addListener(bundle);
        im_back.setOnClickListener(this);
        rg_menu.setOnCheckedChangeListener(this);
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shop_info;
    }

    @Override
    protected void initView(Bundle bundle) {
        setStateBarStyle("#ffffff", true);
        im_back = findViewById(R.id.im_back);
        rg_menu = findViewById(R.id.rg_menu);

        fm = getSupportFragmentManager();

        // A value of 0 selects the basic-information tab; any other value checks the certification
        // tab.
        position = getIntent().getIntExtra("position", 0);

        if (position == 0) {
            rg_menu.check(R.id.rb_jichu);
        } else {
            rg_menu.check(R.id.rb_renzheng);
        }
        // Called directly so the starting fragment is shown whether or not the check above reaches
        // onCheckedChanged.
        showPositionFragment(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back://返回
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_jichu:
                showPositionFragment(0);
                break;

            case R.id.rb_renzheng:
                showPositionFragment(1);
                break;
        }
    }

    private void hideAllFragment(FragmentTransaction transaction) {
        if (mBasicsShopInfoFragment != null) {
            transaction.hide(mBasicsShopInfoFragment);
        }
        if (mAuthenticationShopFragment != null) {
            transaction.hide(mAuthenticationShopFragment);
        }
    }

    private void showPositionFragment(int position) {
        // Hiding and showing happen in one transaction committed at the end, so the old tab is
        // hidden in the same step that the new one appears.
        FragmentTransaction ft = fm.beginTransaction();
        hideAllFragment(ft);
        switch (position) {
            case 0://基础信息
                // Looking up by tag first finds a fragment the manager already holds, such as one
                // restored after the activity was recreated, instead of adding a duplicate under
                // the same tag.
                mBasicsShopInfoFragment = (BasicsShopInfoFragment) fm.findFragmentByTag("basicsShopInfoFragment");
                if (mBasicsShopInfoFragment == null) {
                    mBasicsShopInfoFragment = new BasicsShopInfoFragment();
                    ft.add(R.id.re_content, mBasicsShopInfoFragment, "basicsShopInfoFragment");
                } else {
                    ft.show(mBasicsShopInfoFragment);
                }
                break;

            case 1://认证信息
                mAuthenticationShopFragment = (AuthenticationShopFragment) fm.findFragmentByTag("authenticationShopFragment");
                if (mAuthenticationShopFragment == null) {
                    mAuthenticationShopFragment = new AuthenticationShopFragment();
                    ft.add(R.id.re_content, mAuthenticationShopFragment, "authenticationShopFragment");
                } else {
                    ft.show(mAuthenticationShopFragment);
                }
                break;
        }
        ft.commit();
    }
}
