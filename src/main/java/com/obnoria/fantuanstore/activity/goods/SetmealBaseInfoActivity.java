/*
 * Lets a merchant edit the basic data of a set-meal item. It fetches the set-meal categories,
 * optionally pre-fills the form from a goods entity passed in the Intent, and takes each field
 * through a pop-up input dialog that clamps prices against one another. The collected values then
 * go into a string map, which is either handed to the next screen or posted to the save endpoint.
 * tagList drives the tag layout through its adapter, and typeList and typeResList are parallel
 * lists that the category picker indexes together. initView must read the Intent extras before
 * initData starts the fetch, because setViewData reads goodsInfo.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.adapter.ShopInfoTagAdapter;
import com.obnoria.fantuanstore.dialog.PricePopDialog;
import com.obnoria.fantuanstore.entity.GoodsDetailsEntity;
import com.obnoria.fantuanstore.entity.GoodsShopTypeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.util.OptionSelectUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base activity supplies the lifecycle hooks overridden here (initView, initData, addListener,
 * getContentLayoutId) and the loading, error and submit state views used by the network callbacks.
 */
public class SetmealBaseInfoActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView im_back;
    private TextView tv_title;
    private TextView tv_discount;
    private LinearLayout ll_type;
    private TextView tv_type;
    private TextView et_goods_name;
    private CheckedTextView ct_status;
    private TextView et_goods_count;
    private TextView et_original_price;
    private TextView et_sell_price;
    private TextView et_settlement_price;
    private TextView et_limitNum;
    private TagFlowLayout tag_layout;
    private RelativeLayout root_view;
    private TextView tv_btn;
    private TextView et_boxFee;
    private TextView tv_distribution;

    /**
     * Goods id from the Intent; it is put into the outgoing map only when it is non-empty.
     */
    private String id;
    /**
     * Existing goods data used to pre-fill the form; when it is null the form starts empty with
     * only the custom-tag placeholder.
     */
    private GoodsDetailsEntity.DataBean goodsInfo;
    /**
     * Chooses the button label, and that label later decides whether the button forwards the data
     * ("下一步") or saves it ("提交").
     */
    private boolean isAddGoods;
    /**
     * Category names shown in the picker, kept index-aligned with typeResList so a picked index
     * maps straight to its id.
     */
    private List<String> typeList = new ArrayList<>();
    private List<GoodsShopTypeEntity.DataBean> typeResList = new ArrayList<>();
    /**
     * Id of the selected category, sent as "typeId"; it is set either from goodsInfo or from the
     * picker.
     */
    private String typeId;
    /**
     * Tag texts plus the "+ 自定义" placeholder entry, which opens the custom-tag screen when tapped;
     * the list never holds more than five real tags.
     */
    private List<String> tagList = new ArrayList<>();
    private ShopInfoTagAdapter adapter;
    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff",true);
        im_back=findViewById(R.id.im_back);
        tv_title=findViewById(R.id.tv_title);
        ct_status=findViewById(R.id.ct_status);
        root_view=findViewById(R.id.root_view);
        et_boxFee=findViewById(R.id.et_boxFee);
        et_limitNum=findViewById(R.id.et_limitNum);
        et_settlement_price=findViewById(R.id.et_settlement_price);
        tv_discount=findViewById(R.id.tv_discount);
        et_goods_count=findViewById(R.id.et_goods_count);
        et_original_price=findViewById(R.id.et_original_price);
        tag_layout=findViewById(R.id.tag_layout);
        et_sell_price=findViewById(R.id.et_sell_price);
        tv_distribution=findViewById(R.id.tv_distribution);
        tv_type=findViewById(R.id.tv_type);
        tv_btn=findViewById(R.id.tv_btn);
        ll_type=findViewById(R.id.ll_type);
        et_goods_name=findViewById(R.id.et_goods_name);

        // The extras are read here because initData, which runs the category fetch, depends on
        // goodsInfo being set already.
        id=getIntent().getStringExtra("id");
        goodsInfo= (GoodsDetailsEntity.DataBean) getIntent().getSerializableExtra("goodsInfo");
        tv_title.setText("基本信息");
        adapter=new ShopInfoTagAdapter(this,tagList);
        tag_layout.setAdapter(adapter);
        // The extra defaults to false, so an Intent without it gets the "提交" label and goes down
        // the direct-save path.
        isAddGoods=getIntent().getBooleanExtra("isAddGoods",false);
        if(isAddGoods){
            tv_btn.setText("下一步");
        }else{
            tv_btn.setText("提交");
        }
        mNetWorkManager=NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The form is filled only after the categories arrive, so that a pre-filled typeId can be
        // turned into a category name.
        getGoodsType();
    }

    private void getGoodsType() {
        Map<String, String> map = new HashMap<>();
        // The type parameter limits the query to set-meal categories, not ordinary goods
        // categories.
        map.put("type","setMeal");//加载的是套餐的分类
        // The request runs on the IO scheduler and its results are delivered on the main thread,
        // so the callbacks below may touch views directly.
        mNetWorkManager.retrofit.create(GoodsInterface.class).queryTypeAll(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsShopTypeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsShopTypeEntity entity) {
                        // Only status 200 counts as success; any other status shows the error
                        // state along with the server message, and onRetry can then fetch again.
                        if(entity.getStatus()==200){
                            showContent();
                            setViewData(entity);
                        }else{
                            showError();
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures show the network-error state rather than the generic
                        // error state.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setViewData(GoodsShopTypeEntity entity) {
        // All three lists are cleared before refilling, so a retry after a failed or partial load
        // does not duplicate categories or tags.
        tagList.clear();
        typeList.clear();
        typeResList.clear();
        typeResList.addAll(entity.getData());
        // Names are appended in the same order as the beans, which keeps typeList.get(i) and
        // typeResList.get(i) describing the same category.
        for (GoodsShopTypeEntity.DataBean bean : typeResList) {
            typeList.add(bean.getName());
        }
        if(goodsInfo!=null){
            if(TextUtils.isEmpty(goodsInfo.getTag())){
                tagList.add("+ 自定义");
                adapter.notifyDataChanged();
            }else{
                // A comma-separated tag string is split into separate tags, e.g. "a,b,c" gives [a,
                // b, c, + 自定义]; with five tags the placeholder is left out, because five is the
                // limit.
                if(goodsInfo.getTag().contains(",")){
                    String[] split = goodsInfo.getTag().split(",");
                    tagList.addAll(Arrays.asList(split));
                    if(tagList.size()<5){
                        tagList.add("+ 自定义");
                    }
                }else{
                    // A single tag with no comma still leaves room for more, so the placeholder is
                    // always appended after it.
                    tagList.add(goodsInfo.getTag());
                    tagList.add("+ 自定义");
                }
                adapter.notifyDataChanged();
            }
            // Finds the category whose id matches the goods' typeId so its name can be shown; if
            // none matches, the type label stays empty while typeId is still kept.
            for (int i=0;i<typeResList.size();i++) {
                if(goodsInfo.getTypeId().equals(typeResList.get(i).getId())){
                    tv_type.setText(typeResList.get(i).getName());
                    break;
                }
            }
            typeId=goodsInfo.getTypeId();

            et_goods_name.setText(goodsInfo.getName());
            // Numeric values are concatenated with an empty string to turn them into text for the
            // fields.
            et_goods_count.setText(""+goodsInfo.getStock());
            et_original_price.setText(""+goodsInfo.getOriginalPrice());
            et_sell_price.setText(""+goodsInfo.getAppPrice());
            et_limitNum.setText(""+goodsInfo.getLimitNum());
            // Comment permission is stored as 1 for allowed; any other value leaves the box
            // unchecked.
            ct_status.setChecked(goodsInfo.getIsComment()==1);
        }else{
            tagList.add("+ 自定义");
            adapter.notifyDataChanged();
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        ct_status.setOnClickListener(this);
        tv_btn.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        tag_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, final int position, FlowLayout parent) {
                // Tapping the placeholder adds a tag, and tapping any other entry deletes that
                // tag.
                if(tagList.get(position).equals("+ 自定义")){
                    Bundle bundle = new Bundle();
                    bundle.putString("title","标签名称");
                    bundle.putInt("requestCode",130);
                    bundle.putInt("flag",3);
                    // Request code 130 is both sent in the bundle and checked in the callback, so
                    // results from any other request are ignored.
                    mystartActivityForResult(GoodsTypeActivity.class, bundle, 130, new ResultActivityCallBackListener() {
                        @Override
                        public void callBack(int requestCode, int resultCode, Intent intent) {
                            if(intent!=null&&requestCode==130&&resultCode==130){
                                // The new tag goes in at the placeholder's position, which pushes
                                // the placeholder one place right so it stays last; e.g. [a, +]
                                // with position 1 becomes [a, new, +].
                                tagList.add(position,intent.getStringExtra("content"));
                                // A size of six means five real tags plus the placeholder, so the
                                // placeholder is removed to stop further additions at the limit.
                                if(tagList.size()==6){
                                    tagList.remove("+ 自定义");
                                }
                                adapter.notifyDataChanged();
                            }
                        }
                    });
                }else{
                    tagList.remove(position);
                    // Deleting a tag from a full list of five leaves no placeholder, so one is
                    // appended again to allow adding.
                    if(!tagList.contains("+ 自定义")){
                        tagList.add("+ 自定义");
                    }
                    adapter.notifyDataChanged();
                }
                // Returning false leaves the tap unconsumed for the tag layout's own handling.
                return false;
            }
        });
        //商品名称
        et_goods_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PricePopDialog.Show(SetmealBaseInfoActivity.this, root_view, "商品名称", 3, et_goods_name.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        et_goods_name.setText(content);
                    }
                });
            }
        });
        //库存
        et_goods_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PricePopDialog.Show(SetmealBaseInfoActivity.this, root_view, "输入库存", 1, et_goods_count.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        try {
                            // Counts below 1 are raised to "1", e.g. "0" or "-3" shows as "1";
                            // text that is not an integer only raises a toast and leaves the field
                            // unchanged.
                            if(Integer.parseInt(content)<1){
                                et_goods_count.setText("1");
                            }else{
                                et_goods_count.setText(content);
                            }
                        } catch (NumberFormatException e) {
                            ToastUtils.showToast("输入的数量不合法",Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
        //商品原价
        et_original_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PricePopDialog.Show(SetmealBaseInfoActivity.this, root_view, "商品原价", 2, et_original_price.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        try {
                            // The price is reformatted to two decimals, e.g. "12.5" becomes
                            // "12.50".
                            et_original_price.setText(String.format("%.2f", Float.parseFloat(content)));
                            et_settlement_price.setText("");//清空结算价格,用户要更改售卖价格,因为上面的限制要求,售卖价格要<商品原价*0.98
                            et_sell_price.setText("");
                            // The discount and distribution labels depend on the sell and
                            // settlement prices just cleared, so they are emptied along with them.
                            tv_discount.setText("");
                            tv_distribution.setText("");
                        } catch (NumberFormatException e) {
                            ToastUtils.showToast("输入的价格不合法",Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
        //售卖价格
        et_sell_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original price is captured at the time of the click; the dialog callback
                // compares against this snapshot, not the field's later text.
                final String originalStr = et_original_price.getText().toString().trim();
                if (TextUtils.isEmpty(originalStr)) {
                    ToastUtils.showToast("请先输入商品原价",Toast.LENGTH_LONG);
                } else {
                    PricePopDialog.Show(SetmealBaseInfoActivity.this, root_view, "售卖价", 2, et_sell_price.getText().toString(), new PricePopDialog.OnContentLisener() {
                        @Override
                        public void onContent(String content) {
                            if (!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(originalStr)) {
                                try {
                                    // The sell price may be at most 98% of the original price.
                                    // With an original price of 100, an input of 90 gives 0.90 and
                                    // is kept as "90.00", while 99 gives 0.99 and is clamped to
                                    // 100 × 0.98 = "98.00".
                                    if (Float.parseFloat(content) * 1.0f / Float.parseFloat(originalStr) <= 0.98) {
                                        et_sell_price.setText(String.format("%.2f", Float.parseFloat(content)));
                                    } else {
                                        //如果售卖价高于原价*0.98,那么就设置为 原价*0.98的价格
                                        et_sell_price.setText(String.format("%.2f", Float.parseFloat(originalStr) * 0.98));
                                    }
                                }catch (NumberFormatException e){
                                    ToastUtils.showToast("输入的价格不合法",Toast.LENGTH_LONG);
                                }

                            }
                        }
                    });
                }
            }
        });
        //结算的价格
        et_settlement_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both prices are snapshotted at the time of the click, and the settlement dialog
                // opens only once both are present, since the settlement price is bounded by the
                // sell price.
                final String originalStr = et_original_price.getText().toString().trim();
                final String sellStr = et_sell_price.getText().toString().trim();

                if (TextUtils.isEmpty(originalStr)) {
                    ToastUtils.showToast("请先输入商品原价",Toast.LENGTH_LONG);
                } else if (TextUtils.isEmpty(sellStr)) {
                    ToastUtils.showToast("请先输入售卖价",Toast.LENGTH_LONG);
                } else {
                    PricePopDialog.Show(SetmealBaseInfoActivity.this, root_view, "结算价", 2, et_settlement_price.getText().toString(), new PricePopDialog.OnContentLisener() {
                        @Override
                        public void onContent(String content) {
                            if (!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(sellStr)) {
                                try {
                                    // The settlement price may be at most 95% of the sell price,
                                    // and the distribution label shows the sell price minus the
                                    // settlement price. With a sell price of 50, an input of 40
                                    // gives ratio 0.8, settlement "40.00" and distribution
                                    // "￥10.00".
                                    if (Float.parseFloat(content) * 1.0f / Float.parseFloat(sellStr) <= 0.95) {
                                        tv_distribution.setText("￥" + String.format("%.2f", Float.parseFloat(sellStr) - Float.parseFloat(content)));
                                        et_settlement_price.setText(String.format("%.2f", Float.parseFloat(content)));
                                    } else {
                                        //如果结算价高于售卖价*0.95,那么就设置为 售卖价*0.95的价格
                                        float finalMoney = Float.parseFloat(sellStr) * 0.95f;
                                        et_settlement_price.setText(String.format("%.2f", finalMoney));
                                        tv_distribution.setText("￥" + String.format("%.2f", Float.parseFloat(sellStr) - finalMoney));
                                    }
                                }catch (NumberFormatException e){
                                    ToastUtils.showToast("输入的价格不合法",Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
                }
            }
        });
        //限购
        et_limitNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PricePopDialog.Show(SetmealBaseInfoActivity.this, root_view, "限购/人", 1, et_limitNum.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        // The purchase limit is stored exactly as entered, with no number check
                        // here.
                        et_limitNum.setText(content);
                    }
                });
            }
        });
        //餐盒费
          et_boxFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PricePopDialog.Show(SetmealBaseInfoActivity.this, root_view, "餐盒费", 2, et_boxFee.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        try {
                            // The box fee is normalised to two decimals; text that is not a number
                            // raises a toast and the field keeps its old value.
                            et_boxFee.setText(String.format("%.2f", Float.parseFloat(content)));
                        } catch (NumberFormatException e) {
                            ToastUtils.showToast("输入的价格不合法",Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ct_status:
                // CheckedTextView does not toggle on click by itself, so the checked state is
                // flipped here by hand.
                if(ct_status.isChecked()){
                    ct_status.setChecked(false);
                }else{
                    ct_status.setChecked(true);
                }
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ll_type://商品的分类
                // The picker needs at least one category; an empty list means the fetch failed or
                // returned nothing.
                if (typeList.size() <= 0) {
                    ToastUtils.showToast("未获取到商品分类",Toast.LENGTH_LONG);
                }else{
                    OptionSelectUtil.Show3(SetmealBaseInfoActivity.this, root_view, "请选择商品分类", typeList, tv_type, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 indexes both parallel lists, so the shown name and the
                            // stored typeId always refer to the same category.
                            tv_type.setText(typeList.get(options1));
                            typeId = typeResList.get(options1).getId();
                        }
                    });
                }
                break;
            case R.id.tv_btn:
                // The route is chosen by the label that initView set from isAddGoods.
                String btnText = tv_btn.getText().toString().trim();
                if(btnText.equals("下一步")){
                    getInputValue();
                }else if(btnText.equals("提交")){
                    updateGoods();
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Retrying from the error or network-error state repeats the category fetch, and
        // setViewData clears the old lists before refilling them.
        getGoodsType();
    }

    //非修改商品的界面
    private void getInputValue() {
        // Collects the form into a map and forwards it to PropagandaFileActivity instead of saving
        // it, so this path sends no network request.
        String type = tv_type.getText().toString().trim();
        String name = et_goods_name.getText().toString().trim();
        String stock = et_goods_count.getText().toString().trim();
        String originalPrice = et_original_price.getText().toString().trim();
        String appPrice = et_sell_price.getText().toString().trim();
        String limitNum = et_limitNum.getText().toString().trim();
        String settlementPrice = et_settlement_price.getText().toString().trim();
        String boxFee = et_boxFee.getText().toString().trim();

        // Checks run in order and stop at the first failure, each with its own toast: type, name,
        // stock, original price, sell price, stock of at least 1, discount ratio, and then tags.
        if(TextUtils.isEmpty(type)){
            ToastUtils.showToast("类型不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(name)){
            ToastUtils.showToast("商品名称不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(stock)){
            ToastUtils.showToast("库存不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(originalPrice)){
            ToastUtils.showToast("商品原价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(appPrice)){
            ToastUtils.showToast("售卖价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(Integer.parseInt(stock)<1){
            ToastUtils.showToast("库存值不能小于1",Toast.LENGTH_LONG);
            return;
        }
        // The ratio sell price / original price, e.g. 80 / 100 = 0.8; it feeds both the ratio
        // check and the discount value sent below.
        float discountFloat = Float.parseFloat(appPrice) * 1.0f / Float.parseFloat(originalPrice);
        if(discountFloat>0.99){
            ToastUtils.showToast("必须小于等于商品原价的9.8折",Toast.LENGTH_LONG);
            return;
        }
        // A list holding only the placeholder has size 1, which means no real tags were added.
        if(tagList.size()<=1){
            ToastUtils.showToast("标签不能为空",Toast.LENGTH_LONG);
            return;
        }
        //批量设置商品标签
        StringBuffer buffer=new StringBuffer();
        if(tagList.size()>1){
            // The placeholder is skipped, so only real tags are joined, each followed by a comma.
            for (String s : tagList) {
                if(!s.equals("+ 自定义")){
                    buffer.append(s+",");
                }
            }
        }
        Map<String, String> goodsMap = new HashMap<>();
        if(!TextUtils.isEmpty(id)){
            goodsMap.put("id",id);
        }
        goodsMap.put("spuType","setMeal");//套餐
        goodsMap.put("typeId",typeId);
        goodsMap.put("name",name);
        // The trailing comma is cut off, e.g. "a,b," is sent as "a,b".
        goodsMap.put("tag",buffer.substring(0,buffer.lastIndexOf(",")));
        goodsMap.put("stock",stock);
        goodsMap.put("originalPrice",originalPrice);
        goodsMap.put("appPrice",appPrice);
        // The discount is sent on a ten-point scale, e.g. a ratio of 0.8 becomes "8.0".
        goodsMap.put("discount",(discountFloat*10)+"");//折扣

        // The limit, settlement price (sent as "shopPrice") and box fee are optional, and their
        // keys are left out entirely when the fields are empty.
        if(!TextUtils.isEmpty(limitNum)){
            goodsMap.put("limitNum",limitNum);
        }
        if(!TextUtils.isEmpty(settlementPrice)){
            goodsMap.put("shopPrice",settlementPrice);
        }
        if(!TextUtils.isEmpty(boxFee)){
            goodsMap.put("boxFee",boxFee);
        }
        goodsMap.put("isComment",ct_status.isChecked()?"1":"0");//默认不可以评论
        Bundle bundle = new Bundle();
        bundle.putString("title","商品详情");
        // The map is put in the bundle as Serializable, which lets the next screen read it back as
        // a whole map.
        bundle.putSerializable("value", (Serializable) goodsMap);
        bundle.putString("type","添加商品");
        mystartActivity(PropagandaFileActivity.class,bundle);
    }

    /**
     * Runs the same checks and builds the same map as getInputValue, but posts it to the save
     * endpoint instead of opening the next screen.
     */
    private void updateGoods() {
        String type = tv_type.getText().toString().trim();
        String name = et_goods_name.getText().toString().trim();
        String stock = et_goods_count.getText().toString().trim();
        String originalPrice = et_original_price.getText().toString().trim();
        String appPrice = et_sell_price.getText().toString().trim();
        String limitNum = et_limitNum.getText().toString().trim();
        String settlementPrice = et_settlement_price.getText().toString().trim();
        String boxFee = et_boxFee.getText().toString().trim();
        if(TextUtils.isEmpty(type)){
            ToastUtils.showToast("类型不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(name)){
            ToastUtils.showToast("商品名称不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(stock)){
            ToastUtils.showToast("库存不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(originalPrice)){
            ToastUtils.showToast("商品原价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(TextUtils.isEmpty(appPrice)){
            ToastUtils.showToast("售卖价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(Integer.parseInt(stock)<1){
            ToastUtils.showToast("库存值不能小于1",Toast.LENGTH_LONG);
            return;
        }
        // Uses the same ratio and threshold as the add path, so both routes accept and reject the
        // same prices.
        float discountFloat = Float.parseFloat(appPrice) * 1.0f / Float.parseFloat(originalPrice);
        if(discountFloat>0.99){
            ToastUtils.showToast("必须小于等于商品原价的9.8折",Toast.LENGTH_LONG);
            return;
        }
        if(tagList.size()<=1){
            ToastUtils.showToast("标签不能为空",Toast.LENGTH_LONG);
            return;
        }
        //批量设置商品标签
        StringBuffer buffer=new StringBuffer();
        if(tagList.size()>1){
            for (String s : tagList) {
                if(!s.equals("+ 自定义")){
                    buffer.append(s+",");
                }
            }
        }

        Map<String, String> goodsMap = new HashMap<>();
        if(!TextUtils.isEmpty(id)){
            goodsMap.put("id",id);
        }
        goodsMap.put("spuType","setMeal");//套餐
        goodsMap.put("typeId",typeId);
        goodsMap.put("name",name);
        goodsMap.put("tag",buffer.substring(0,buffer.lastIndexOf(",")));
        goodsMap.put("stock",stock);
        goodsMap.put("originalPrice",originalPrice);
        goodsMap.put("appPrice",appPrice);
        goodsMap.put("discount",(discountFloat*10)+"");

        if(!TextUtils.isEmpty(limitNum)){
            goodsMap.put("limitNum",limitNum);
        }
        if(!TextUtils.isEmpty(settlementPrice)){
            goodsMap.put("shopPrice",settlementPrice);
        }
        if(!TextUtils.isEmpty(boxFee)){
            goodsMap.put("boxFee",boxFee);
        }
        goodsMap.put("isComment",ct_status.isChecked()?"1":"0");//默认不可以评论

        // The save request runs on the IO scheduler, and its result is handled on the main thread.
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(goodsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                       // The submit state view opens as soon as the request is subscribed; the
                       // listener given to it sets result code 123 and leaves the screen on a
                       // success outcome.
                       showSubmit(new QySubmitCallBackListener() {
                           @Override
                           public void submitCallBack(boolean isSuccess) {
                               if(isSuccess){
                                   setResult(123);
                                   onBackPressed();
                               }
                           }
                       });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        // Status 200 closes the submit view as a success; any other status shows
                        // the server message and closes it as a failure, which keeps the user on
                        // the form.
                        if(entity.getStatus()==200){
                            closeSubmit(true);
                        }else{
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are also written to the verbose log under tag "map" along with
                        // the toast.
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                        closeSubmit(false);
                        Log.v("map","error=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected int getContentLayoutId() {
        // Supplies the layout that holds every view id looked up in initView.
        return R.layout.activity_setmeal_base_info;
    }



}
