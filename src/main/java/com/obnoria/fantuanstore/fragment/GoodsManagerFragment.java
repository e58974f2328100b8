/*
 * Hosts three goods lists as child fragments switched by a radio group, plus a goods-type entry
 * that is gated by shop checks. initView selects the first tab and shows its fragment, and
 * addListener routes radio changes to showPositionFragment and clicks to onClick. Switching tabs
 * hides every created child, then either adds the chosen one the first time or shows it again
 * later, all in one transaction. Clicking the goods-type entry checks the stored authentication
 * status, then asks the server for the bail status before opening DeleteGoodsTypeActivity.
 */
package com.obnoria.fantuanstore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.DeleteGoodsTypeActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.fragment.goodsmanager.SpuGoodsFragment;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class GoodsManagerFragment extends QyBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private FragmentManager fm;
    private SpuGoodsFragment mSetkillGoodsFragment;
    /**
     * Each child is created at most once per tag and then reused, and each field stays null until
     * its tab is first shown.
     */
    private SpuGoodsFragment mSetmealGoodsFragment, mTwoGroupGoodsFragment;
    private TextView tv_goods_type;
    private RadioGroup rg_menu;
    private RelativeLayout re_title_bar;
    //网络请求管理者对象
    private NetWorkManager mNetWorkManager;
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_goods_mamager_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        re_title_bar = view.findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        rg_menu = view.findViewById(R.id.rg_menu);
        tv_goods_type = view.findViewById(R.id.tv_goods_type);
        //设置默认button
        rg_menu.check(R.id.rb_setKill);
        // fm must be assigned before showPositionFragment, which builds its transaction from it.
        // Position 0 is shown directly rather than relying on the default check to go through
        // onCheckedChanged.
        fm = getChildFragmentManager();
        //设置默认fragment为标识为0 的secKillGoodFragment
        showPositionFragment(0);

        // mNetWorkManager is first set here, so checkShopBail depends on initView having run.
        mNetWorkManager = NetWorkManager.getInstance(getActivity());


    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        rg_menu.setOnCheckedChangeListener(this);
        tv_goods_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods_type:
                // A status of 1 goes to the bail check. Any other value offers a dialog whose
                // confirm opens ShopInfoActivity with position 1 in the bundle.
                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                    checkShopBail();
                } else {
                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            mystartActivity(ShopInfoActivity.class, bundle);
                        }
                    });
                }

                break;
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Buttons map to positions out of layout order: rb_setKill to 0, rb_twoGroup to 1 and
        // rb_setMeal to 2; other ids do nothing.
        switch (checkedId){
            case R.id.rb_setKill:
                showPositionFragment(0);
                break;
            case R.id.rb_setMeal:
                showPositionFragment(2);
                break;
            case R.id.rb_twoGroup:
                showPositionFragment(1);
                break;
        }
    }

    //隐藏fragment
    private void hideAllFragment(FragmentTransaction transaction){
        // Only fragments already created are hidden and null fields are skipped, so the first call
        // hides nothing.
        if(mSetmealGoodsFragment!=null){
            transaction.hide(mSetmealGoodsFragment);
        }
        if(mSetkillGoodsFragment!=null){
            transaction.hide(mSetkillGoodsFragment);
        }
        if(mTwoGroupGoodsFragment!=null){
            transaction.hide(mTwoGroupGoodsFragment);
        }

    }

    //position 0 秒杀 1 拼团 2 套餐
    private void showPositionFragment(int position) {
        // Each child is looked up by tag first, so one the FragmentManager already holds is shown
        // rather than added a second time. For example, the first tap on rb_twoGroup adds
        // SpuGoodsFragment.getInstance("twoGroup") under the tag "TwoGroupGoodsFragment", and
        // later taps find it by that tag and show it. Every branch hides tv_goods_type.
        FragmentTransaction fmTransaction = fm.beginTransaction();
        //先隐藏所有fragment
        hideAllFragment(fmTransaction);
        switch (position) {
            case 0:
                tv_goods_type.setVisibility(View.GONE);
                mSetkillGoodsFragment = (SpuGoodsFragment) fm.findFragmentByTag("SetkillGoodsFragment");
                if (mSetkillGoodsFragment == null) {
                    mSetkillGoodsFragment = SpuGoodsFragment.getInstance("secKill");
                    fmTransaction.add(R.id.re_content, mSetkillGoodsFragment,"SetkillGoodsFragment");
                } else {
                    fmTransaction.show(mSetkillGoodsFragment);
                }
                break;
            case 1:
                tv_goods_type.setVisibility(View.GONE);
                mTwoGroupGoodsFragment = (SpuGoodsFragment) fm.findFragmentByTag("TwoGroupGoodsFragment");
                if (mTwoGroupGoodsFragment == null) {
                    mTwoGroupGoodsFragment = SpuGoodsFragment.getInstance("twoGroup");
                    fmTransaction.add(R.id.re_content, mTwoGroupGoodsFragment,"TwoGroupGoodsFragment");
                } else {
                    fmTransaction.show(mTwoGroupGoodsFragment);
                }
                break;
            case 2:
                tv_goods_type.setVisibility(View.GONE);
                mSetmealGoodsFragment = (SpuGoodsFragment) fm.findFragmentByTag("SetmealGoodsFragment");
                if (mSetmealGoodsFragment == null) {
                    mSetmealGoodsFragment = SpuGoodsFragment.getInstance("setMeal");
                    fmTransaction.add(R.id.re_content,mSetmealGoodsFragment,"SetmealGoodsFragment");
                } else {
                    fmTransaction.show(mSetmealGoodsFragment);
                }
                break;

        }

        // The hide and the add or show steps are committed in this one transaction, so they take
        // effect together.
        fmTransaction.commit();
    }

    /**
     * 商家保证金检测
     */
    private void checkShopBail(){
        // The request runs on an IO thread and its results arrive on the main thread, which the UI
        // calls in the callbacks need. The loading view is shown on subscribe and replaced in
        // onNext or onError.
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .homeData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                       showLoading();
                    }

                    @Override
                    public void onNext(HomeEntity homeEntity) {
                        showContent();
                        if(homeEntity.getStatus()==200){
                            // When the stored bail status differs from the server's, a
                            // REFRESH_HOME event is posted so other subscribers can refresh, and
                            // the stored status is then overwritten with the server value.
                            if(UserInfoUtil.loadShopPayBailStatus()!=homeEntity.getData().getShop().getIsPayBail()){
                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                            }
                            //刷新当前缴纳保证金状态
                            UserInfoUtil.updatePayBailStatus(homeEntity.getData().getShop().getIsPayBail());
                            // Only a bail status of 1 opens DeleteGoodsTypeActivity; any other
                            // value shows a warning whose confirm does nothing.
                            if(homeEntity.getData().getShop().getIsPayBail()==1){
                                mystartActivity(DeleteGoodsTypeActivity.class);
                            }else{
                                WarningDialog.Show(getActivity(), "系统提示", "未缴保证金，请联系平台缴纳保证金", new WarningDialog.OnEventListener() {
                                    @Override
                                    public void onEvent() {

                                    }
                                });
                            }

                        }else {
                          // A status other than 200 shows the server message, while a failed
                          // request shows the network error tip instead.
                          ToastUtils.showToast(homeEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRetry() {

    }
}
