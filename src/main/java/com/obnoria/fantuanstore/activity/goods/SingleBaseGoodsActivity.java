/*
 * Edits the basic fields of one goods item (category, name, stock, original, sell and settlement
 * prices, purchase limit, box fee, and two on/off flags) and either hands them to the next
 * add-goods screen or saves them directly. On start it loads the category list from the network;
 * once that arrives, any goods details passed in the intent are copied into the fields. Each field
 * is edited through a popup whose callback writes the text back, and the price popups form a
 * chain: a new original price clears the prices derived from it, the sell price is capped at 98%
 * of the original, and the settlement price is capped at 95% of the sell price. The bottom button
 * re-reads and validates every field into a string map, which goes to the next screen in add mode
 * or to the save endpoint in edit mode.
 */
package com.obnoria.fantuanstore.activity.goods;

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
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.PricePopDialog;
import com.obnoria.fantuanstore.entity.GoodsDetailsEntity;
import com.obnoria.fantuanstore.entity.SingleGoodsTypeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.util.OptionSelectUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Field values live only in the views until submit, when getInputValue or updateGoods reads them
 * back as trimmed text; typeId is the one value kept outside the views.
 */
public class SingleBaseGoodsActivity extends QyBaseActivity implements View.OnClickListener {
    private CheckedTextView ct_specification;
    private ImageView im_back;
    private TextView tv_title;
    private CheckedTextView ct_status;
    private TextView et_goods_name,et_limitNum,et_boxFee;
    private RelativeLayout root_view;
    private TextView et_settlement_price;
    private TextView tv_discount;
    private NetWorkManager mNetWorkManager ;
    private TextView et_goods_count;
    private TextView et_original_price;
    private TextView et_sell_price;
    private TextView tv_distribution;
    private TextView tv_type;
    private TextView tv_btn;
    /**
     * Read from the "isAddGoods" intent extra with a default of false, so a launch without it runs
     * in edit mode; it sets the button text and picks getInputValue or updateGoods on click.
     */
    private boolean isAddGoods;
    /**
     * From the "id" intent extra; it is put into the submitted map only when non-empty.
     */
    private String id;
    private LinearLayout ll_type;
    /**
     * Goods details passed by the caller; when non-null, setViewData copies them into the fields
     * after the category list loads.
     */
    private GoodsDetailsEntity.DataBean goodsInfo;
    /**
     * Category id sent as "typeId"; it is set either from goodsInfo in setViewData or from the
     * category picker, and stays null if neither happens.
     */
    private  String typeId;
    /**
     * Parallel lists: typeList.get(i) is the name of typeResList.get(i), so a picker index chosen
     * from typeList also indexes typeResList.
     */
    private List<String> typeList = new ArrayList<>();
    private List<SingleGoodsTypeEntity.DataBean> typeResList = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_single_base_goods;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff",true);
        ct_specification = findViewById(R.id.ct_specification);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        ct_status = findViewById(R.id.ct_status);
        et_goods_name = findViewById(R.id.et_goods_name);
        et_limitNum = findViewById(R.id.et_limitNum);
        et_boxFee = findViewById(R.id.et_boxFee);
        root_view = findViewById(R.id.root_view);
        et_settlement_price = findViewById(R.id.et_settlement_price);
        tv_discount = findViewById(R.id.tv_discount);
        et_goods_count = findViewById(R.id.et_goods_count);
        et_original_price = findViewById(R.id.et_original_price);
        et_sell_price = findViewById(R.id.et_sell_price);
        tv_distribution = findViewById(R.id.tv_distribution);
        tv_type = findViewById(R.id.tv_type);
        tv_btn = findViewById(R.id.tv_btn);
        // Missing extra gives false, so the screen defaults to edit mode.
        isAddGoods = getIntent().getBooleanExtra("isAddGoods",false);
        ll_type = findViewById(R.id.ll_type);
        tv_title.setText("基本信息");
        id = getIntent().getStringExtra("id");
        // Null when the caller passed no "goodsInfo", which leaves every field empty after
        // loading.
        goodsInfo = (GoodsDetailsEntity.DataBean) getIntent().getSerializableExtra("goodsInfo");
        if (isAddGoods){
            tv_btn.setText("下一步");
        }else {
            tv_btn.setText("提交");
        }
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    /**
     * Runs from initData and again from onRetry. The loading state shows on subscribe; status 200
     * shows content and fills the fields, and any other status or a network error shows the error
     * state with a toast.
     */
    private void getGoodsType() {
        // Request runs on the io scheduler while results are observed on the main thread, because
        // setViewData writes to views.
        mNetWorkManager.retrofit.create(GoodsInterface.class).querySpuType("1","1000000")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SingleGoodsTypeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SingleGoodsTypeEntity entity) {
                        if (entity.getStatus()==200){//请求成功
                            showContent();
                            setViewData(entity);
                        }else {//请求失败
                            showError();
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);

                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Both lists are cleared before refilling so a retry does not duplicate entries. For example,
     * two entries with names "A" and "B" give typeList ["A","B"] in the same order as typeResList.
     */
    private void setViewData(SingleGoodsTypeEntity entity) {
        typeList.clear();
        typeResList.clear();
        typeResList.addAll(entity.getData());
        for (SingleGoodsTypeEntity.DataBean bean:typeResList) {
            typeList.add(bean.getName());
        }
        //编辑商品时回显值
        if (goodsInfo!=null){
            for (int i=0;i<typeResList.size();i++){
            // Look up the category name by id; with no match tv_type stays as it was, yet typeId
            // is still taken from goodsInfo just after.
            if (goodsInfo.getTypeId().equals(typeResList.get(i).getId())){
                tv_type.setText(typeResList.get(i).getName());
                break;
            }
            }
            typeId = goodsInfo.getTypeId();
          et_goods_name.setText(goodsInfo.getName());
          // The empty-string concatenation turns each number into display text.
          et_goods_count.setText(goodsInfo.getStock()+"");
          et_original_price.setText(goodsInfo.getOriginalPrice()+"");
          et_sell_price.setText(goodsInfo.getAppPrice()+"");
          et_settlement_price.setText(goodsInfo.getShopPrice()+"");
          // One decimal plus the 折 suffix, e.g. a discount of 8.5 shows "8.5折".
          tv_discount.setText(String.format("%.1f",goodsInfo.getDiscount())+"折");
          tv_distribution.setText(goodsInfo.getDistributionPrice()+"");
          et_limitNum.setText(goodsInfo.getLimitNum()+"");
          et_boxFee.setText(goodsInfo.getBoxFee()+"");
            // Only the value 1 checks the box; any other value leaves it unchecked, and the same
            // holds for isSpe below.
            if (goodsInfo.getIsComment() == 1){
                ct_status.setChecked(true);
            }else {
                ct_status.setChecked(false);
            }
            if (goodsInfo.getIsSpe()==1){
                ct_specification.setChecked(true);
            }else {
                ct_specification.setChecked(false);
            }
        }


    }

    /**
     * Starts the category request as soon as the screen's data stage begins.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        getGoodsType();
    }

    /**
     * Each field is a clickable TextView that opens a PricePopDialog prefilled with its current
     * text; the dialog callback decides what text is stored.
     */
    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        ct_specification.setOnClickListener(this);
        im_back.setOnClickListener(this);
        ct_status.setOnClickListener(this);
        tv_btn.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        et_goods_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PricePopDialog.Show(SingleBaseGoodsActivity.this, root_view, "商品名称", 3,et_goods_name.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        et_goods_name.setText(content);
                    }
                });
            }
        });
        et_goods_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//输入库存
                PricePopDialog.Show(SingleBaseGoodsActivity.this, root_view, "输入库存", 1,et_goods_count.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String price) {
                        // Stock is raised to at least 200: an entry of "150" is stored as "200",
                        // while "300" is kept.
                        if (Integer.parseInt(price)<200){
                            et_goods_count.setText("200");
                        }else {
                            et_goods_count.setText(price);
                        }
                    }
                });
            }
        });
        et_original_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//输入原价
                PricePopDialog.Show(SingleBaseGoodsActivity.this, root_view, "店铺原价", 2,et_original_price.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String price) {
                        // The original price is stored with two decimals, then the sell,
                        // settlement, discount and distribution fields are cleared because each is
                        // derived from it directly or through the sell price.
                        et_original_price.setText(String.format("%.2f",Float.parseFloat(price)));
                        //店铺原价发生变化时将其他价格重置
                        et_settlement_price.setText("");
                        et_sell_price.setText("");
                        tv_discount.setText("");
                        tv_distribution.setText("");
                    }
                });
            }
        });
        et_sell_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured once per click and final, so the callback compares against the original
                // price as it was when the popup opened.
                final String originalStr = et_original_price.getText().toString().trim();
                if (TextUtils.isEmpty(originalStr)){
                    ToastUtils.showToast("请先输入店铺原价",Toast.LENGTH_LONG);
                    return;
                }
                PricePopDialog.Show(SingleBaseGoodsActivity.this, root_view, "售卖价", 2,et_sell_price.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String price) {
                        if (TextUtils.isEmpty(price)||TextUtils.isEmpty(originalStr)) return;
                        // Ratio of sell to original price. With original "10.00": input 8 gives
                        // 0.8, stored as "8.00" and "8.0折"; input 9.9 gives 0.99, above 0.98, so
                        // the price becomes 10 × 0.98 = "9.80" with "9.8折".
                        float mDiscount = Float.parseFloat(price)*1.0f/Float.parseFloat(originalStr);
                        if (mDiscount <= 0.98){
                            et_sell_price.setText(String.format("%.2f",Float.parseFloat(price)));
                            tv_discount.setText(String.format("%.1f",mDiscount*10)+"折");
                        }else {
                            et_sell_price.setText(String.format("%.2f",Float.parseFloat(originalStr)*0.98));
                            tv_discount.setText("9.8折");
                        }
                        //售卖价发生变化结算价，分销价，重置
                        et_settlement_price.setText("");
                        tv_distribution.setText("");
                    }
                });
            }
        });
        et_settlement_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String originalStr = et_original_price.getText().toString().trim();
                // Both prices must be present first, since the settlement cap and the distribution
                // amount are computed from the sell price.
                final String sellStr = et_sell_price.getText().toString().trim();
                if (TextUtils.isEmpty(originalStr)){
                    ToastUtils.showToast("请先输入店铺原价",Toast.LENGTH_LONG);
                    return;
                }
                if (TextUtils.isEmpty(sellStr)){
                    ToastUtils.showToast("请先输入售卖价",Toast.LENGTH_LONG);
                    return;
                }
                PricePopDialog.Show(SingleBaseGoodsActivity.this, root_view, "结算价", 2,et_settlement_price.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String price) {
                        if (TextUtils.isEmpty(price)||TextUtils.isEmpty(sellStr)) return;
                        // Settlement may be at most 95% of the sell price. With sell "10.00":
                        // input 9 gives 0.9, kept as "9.00" with distribution "￥1.00"; input 9.8
                        // gives 0.98, so settlement becomes 9.50 and distribution "￥0.50".
                        if (Float.parseFloat(price)*1.0f/Float.parseFloat(sellStr) <= 0.95){
                            tv_distribution.setText("￥"+String.format("%.2f",Float.parseFloat(sellStr)-Float.parseFloat(price)));
                            et_settlement_price.setText(String.format("%.2f",Float.parseFloat(price)));
                        }else {
                            float finalMoney = Float.parseFloat(sellStr)*0.95f;
                            et_settlement_price.setText(String.format("%.2f",finalMoney));
                            tv_distribution.setText("￥"+String.format("%.2f",Float.parseFloat(sellStr)-finalMoney));
                        }

                    }
                });
            }
        });
        et_limitNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PricePopDialog.Show(SingleBaseGoodsActivity.this, root_view, "限购/人", 1,et_limitNum.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String price) {
                        // The purchase limit is stored exactly as entered, with no formatting or
                        // range check.
                        et_limitNum.setText(price);
                    }
                });
            }
        });
        et_boxFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PricePopDialog.Show(SingleBaseGoodsActivity.this, root_view, "餐盒费", 2,et_boxFee.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String price) {
                        // Box fee is reformatted to two decimals.
                        et_boxFee.setText(String.format("%.2f",Float.parseFloat(price)));
                    }
                });
            }
        });
    }

    /**
     * Handles the clicks registered in addListener for the button, the category row, the two check
     * views and the back icon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_btn:
                if (isAddGoods){
                    getInputValue();
                }else {
                    //编辑商品
                    updateGoods();
                }
                break;
            case R.id.ll_type:
                // The list is empty until a category request succeeds, so the picker is refused
                // while nothing has loaded.
                if (typeList.size()<=0){
                    ToastUtils.showToast("未获取到商品分类",Toast.LENGTH_LONG);
                    return;
                }
                OptionSelectUtil.Show3(SingleBaseGoodsActivity.this, root_view, "请选择商品分类", typeList, tv_type, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // options1 is the position in typeList, which by the parallel-list rule is
                        // also the matching entry in typeResList.
                        tv_type.setText(typeResList.get(options1).getName());
                        typeId = typeResList.get(options1).getId();
                    }
                });
                break;
            case R.id.ct_status:
                // The checked state is flipped here, and the submit methods read it back as "1" or
                // "0".
                if (ct_status.isChecked()){
                    ct_status.setChecked(false);
                }else {
                    ct_status.setChecked(true);
                }
                break;
            case R.id.ct_specification:
                if (ct_specification.isChecked()){//已经选中
                    ct_specification.setChecked(false);
                }else {//未选中
                    ct_specification.setChecked(true);
                }
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Retrying the error state simply repeats the category request, which also re-applies
     * goodsInfo.
     */
    @Override
    public void onRetry() {
        //重新加载数据
        getGoodsType();
    }

    /**
     * Add-mode submit. Checks run in order and the first failure shows a toast and stops:
     * non-empty category, name, stock, original, sell and settlement; stock of at least 200;
     * sell/original at most 0.99; settlement/sell at most 0.96. Values produced by the popups
     * (capped at 0.98 and 0.95) always pass the two ratio checks.
     */
    private void getInputValue() {
        String typeStr = tv_type.getText().toString().trim();
        String nameStr = et_goods_name.getText().toString().trim();
        String countStr = et_goods_count.getText().toString().trim();
        String originalStr = et_original_price.getText().toString().trim();
        String sellStr = et_sell_price.getText().toString().trim();
        String settlementStr = et_settlement_price.getText().toString().trim();
        String preferentialStr = tv_discount.getText().toString().trim();
        String postStr = tv_distribution.getText().toString().trim();
        String limitNumStr = et_limitNum.getText().toString().trim();
        String boxFee = et_boxFee.getText().toString().trim();
        //上架状态
        String status;
        if (ct_status.isChecked()){
            status = "1";
        }else {
            status = "0";
        }
        //商品规格
        String specification;
        if (ct_specification.isChecked()){
            specification = "1";
        }else {
            specification = "0";
        }
        if (TextUtils.isEmpty(typeStr)){
            ToastUtils.showToast("类型不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(nameStr)){
            ToastUtils.showToast("商品名称不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(countStr)){
            ToastUtils.showToast("库存不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(originalStr)){
            ToastUtils.showToast("商品原价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(sellStr)){
            ToastUtils.showToast("售卖价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(settlementStr)){
            ToastUtils.showToast("结算价不能为空",Toast.LENGTH_LONG);
            return;
        }
        // Stock text is parsed as an int here.
        if(Integer.parseInt(countStr)<200){
            ToastUtils.showToast("库存值不能小于200",Toast.LENGTH_LONG);
            return;
        }
        // Example: sell 9.8 over original 10 gives 0.98, which passes; sell 10 gives 1.0, which is
        // rejected.
        float mDiscount = Float.parseFloat(sellStr)*1.0f/Float.parseFloat(originalStr);
        if (mDiscount>0.99){
            ToastUtils.showToast("必须小于等于店铺原价的9.8折",Toast.LENGTH_LONG);
            return;
        }
        float settlementRatio = Float.parseFloat(settlementStr)*1.0f/Float.parseFloat(sellStr);
        if (settlementRatio>0.96){
            ToastUtils.showToast("必须小于等于售卖价的9.5折",Toast.LENGTH_LONG);
            return;
        }

        //新增商品时把参数传给下一页
        HashMap<String,String> map = new HashMap<>();
        if (!TextUtils.isEmpty(id)){
           map.put("id",id);
        }
        map.put("spuType","member");//固定值
        map.put("typeId",typeId);
        map.put("name",nameStr);
        map.put("stock",countStr);
        map.put("originalPrice",originalStr);
        map.put("appPrice",sellStr);
        map.put("shopPrice",settlementStr);
        // Distribution is recomputed as sell minus settlement and turned into text with Float's
        // own formatting rather than two decimals, e.g. 10 and 9 give "1.0".
        map.put("distributionPrice",(Float.parseFloat(sellStr)-Float.parseFloat(settlementStr))+"");
        // Stored as ratio × 10, so 0.8 is sent as roughly "8.0", again in Float's text form.
        map.put("discount",mDiscount*10+"");
        // Purchase limit and box fee are optional and are left out of the map when empty.
        if (!TextUtils.isEmpty(limitNumStr))map.put("limitNum",limitNumStr);
        if (!TextUtils.isEmpty(boxFee))map.put("boxFee",boxFee);
        map.put("isComment",status);
        map.put("isSpe",specification);
        // With specifications checked the map goes to SpecificationListActivity with isAddGoods
        // true; otherwise it goes to PropagandaFileActivity with a title. Both receive the map
        // under "value" and the type text "添加商品".
        if (ct_specification.isChecked()){//有规格,跳转填写规格页面

                Bundle bundle = new Bundle();
                bundle.putSerializable("value",map);
                bundle.putString("type","添加商品");
                bundle.putBoolean("isAddGoods",true);
                mystartActivity(SpecificationListActivity.class,bundle);
        }else {
            //无规格，跳转宣传栏
            Bundle bundle = new Bundle();
            bundle.putString("title","商品详情");
            bundle.putSerializable("value",map);
            bundle.putString("type","添加商品");
            mystartActivity(PropagandaFileActivity.class,bundle);
        }
    }
    /**
     * Edit-mode submit: it runs the same reads, checks and map building as getInputValue, but
     * sends the map straight to the save endpoint instead of opening another screen.
     */
    private void updateGoods(){
        String typeStr = tv_type.getText().toString().trim();
        String nameStr = et_goods_name.getText().toString().trim();
        String countStr = et_goods_count.getText().toString().trim();
        String originalStr = et_original_price.getText().toString().trim();
        String sellStr = et_sell_price.getText().toString().trim();
        String settlementStr = et_settlement_price.getText().toString().trim();
        String preferentialStr = tv_discount.getText().toString().trim();
        String postStr = tv_distribution.getText().toString().trim();
        String limitNumStr = et_limitNum.getText().toString().trim();
        String boxFee = et_boxFee.getText().toString().trim();
        //上架状态
        String status;
        if (ct_status.isChecked()){
            status = "1";
        }else {
            status = "0";
        }
        //商品规格
        String specification;
        if (ct_specification.isChecked()){
            specification = "1";
        }else {
            specification = "0";
        }
        if (TextUtils.isEmpty(typeStr)){
            ToastUtils.showToast("类型不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(nameStr)){
            ToastUtils.showToast("商品名称不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(countStr)){
            ToastUtils.showToast("库存不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(originalStr)){
            ToastUtils.showToast("商品原价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(sellStr)){
            ToastUtils.showToast("售卖价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(settlementStr)){
            ToastUtils.showToast("结算价不能为空",Toast.LENGTH_LONG);
            return;
        }
        if(Integer.parseInt(countStr)<200){
            ToastUtils.showToast("库存值不能小于200",Toast.LENGTH_LONG);
            return;
        }
        float mDiscount = Float.parseFloat(sellStr)*1.0f/Float.parseFloat(originalStr);
        if (mDiscount>0.99){
            ToastUtils.showToast("必须小于等于店铺原价的9.8折",Toast.LENGTH_LONG);
            return;
        }
        float settlementRatio = Float.parseFloat(settlementStr)*1.0f/Float.parseFloat(sellStr);
        if (settlementRatio>0.96){
            ToastUtils.showToast("必须小于等于售卖价的9.5折",Toast.LENGTH_LONG);
            return;
        }
        //修改商品时直接提交到接口
        HashMap<String,String> map = new HashMap<>();
        if (!TextUtils.isEmpty(id)){
            map.put("id",id);
        }
        map.put("spuType","member");//固定值
        map.put("typeId",typeId);
        map.put("name",nameStr);
        map.put("stock",countStr);
        map.put("originalPrice",originalStr);
        map.put("appPrice",sellStr);
        map.put("shopPrice",settlementStr);
        map.put("distributionPrice",(Float.parseFloat(sellStr)-Float.parseFloat(settlementStr))+"");
        map.put("discount",mDiscount*10+"");
        if (!TextUtils.isEmpty(limitNumStr))map.put("limitNum",limitNumStr);
        if (!TextUtils.isEmpty(boxFee))map.put("boxFee",boxFee);
        map.put("isComment",status);
        map.put("isSpe",specification);
        // On subscribe a submit state is shown with a listener that, on loadSuccess true, sets
        // result code 145 for the calling screen and goes back. A status of 200 calls
        // closeSubmit(true); any other status shows the server message and calls
        // closeSubmit(false).
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean loadSuccess) {
                                if (loadSuccess){
                                    setResult(145);//提交成功，返回上一页
                                  onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus()==200){
                            closeSubmit(true);
                        }else {
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the error tip is shown, the submit state is closed
                        // as failed, and the exception text is logged.
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                        closeSubmit(false);
                        Log.v("map","测试="+e.toString());

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
