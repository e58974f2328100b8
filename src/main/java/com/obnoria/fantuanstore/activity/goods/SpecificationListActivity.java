/*
 * Shows product specifications, each a name with a list of values, in a recycler list that starts
 * from JSON passed in the intent. The user can add or edit a row through AddSpecificationActivity,
 * which returns the name and values, or delete a row after confirming. The isAddGoods intent flag
 * is read in initView and sets both the bottom button text and what the button does. With the flag
 * set, the button continues the add-goods flow: it writes the specifications as JSON into the
 * passed parameter map and opens PropagandaFileActivity. Without it, the button saves them to the
 * server through spuSave and closes this screen on success.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.adapter.SpeListTagAdapter;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.SpeEntity;
import com.obnoria.fantuanstore.entity.SpecificationEditEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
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

public class SpecificationListActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView im_back;
    private RelativeLayout re_title_bar;
    private TextView tv_add_specification,tv_next;
    private QyRecyclerView recycler;
    //列表数据
    private QyRecyclerviewAdapter<SpecificationEditEntity> adapter;
    //规格
    private String speList;
    /**
     * Parameters gathered by earlier add-goods screens, read from the intent key value;
     * getInputValue adds speJson to this same map and forwards it.
     */
    private HashMap<String,String>addParams;
    /**
     * Defaults to false when the extra is missing; true sends the bottom button to getInputValue,
     * false to updateGoods.
     */
    private boolean isAddGoods;
    private NetWorkManager mNetWorkManager;
    /**
     * Goods id for the update path; updateGoods sends it only when it is non-empty.
     */
    private String id;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff",true);
        im_back = findViewById(R.id.im_back);
        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar,true);
        tv_add_specification = findViewById(R.id.tv_add_specification);
        recycler = findViewById(R.id.recycler);
        tv_next = findViewById(R.id.tv_next);
        adapter = new QyRecyclerviewAdapter<>(this,R.layout.specification_list_item_layout);
        recycler.setAdapter(adapter);

        id = getIntent().getStringExtra("id");
        speList = getIntent().getStringExtra("speList");

        // getSerializableExtra returns null when the caller passed no value extra.
        addParams = (HashMap<String, String>) getIntent().getSerializableExtra("value");

        isAddGoods = getIntent().getBooleanExtra("isAddGoods",false);
        if(isAddGoods){
            tv_next.setText("下一步");
        }else{
            tv_next.setText("提交");
        }

        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Rows are filled only when specification JSON was passed; otherwise the list starts
        // empty.
        if(!TextUtils.isEmpty(speList)){
            SpecificationEditEntity[]entities = GsonUtil.fromJson(speList,SpecificationEditEntity[].class);
            List<SpecificationEditEntity>specificationEntities = new ArrayList<>();
            // Arrays.asList gives a fixed-size view, so the parsed elements are copied into an
            // ArrayList before they go to the adapter.
            specificationEntities.addAll(Arrays.asList(entities));
            adapter.setData(specificationEntities);
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_add_specification.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<SpecificationEditEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, SpecificationEditEntity bean, int position) {
                //内容
                holder.setText(R.id.tv_spe_name,bean.getSpeName());
                TagFlowLayout tabView = holder.getView(R.id.tabView);
                // A new tag adapter is built over the row's value list on every bind, so after
                // notifyItemChanged the tags show the edited values.
                SpeListTagAdapter tagAdapter = new SpeListTagAdapter(SpecificationListActivity.this,bean.getSpeList());
                tabView.setAdapter(tagAdapter);

                holder.setOnClickListener(R.id.im_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is removed only when the user confirms in the warning dialog;
                        // position is the one captured when this row was bound.
                        WarningDialog.Show(SpecificationListActivity.this, "系统提示", "是否删除该规格?", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                adapter.removeItem(position);
                            }
                        });
                    }
                });

                //编辑规格
                holder.setOnClickListener(R.id.im_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The cast to Serializable requires the row's value list to be a
                        // serializable List implementation.
                        bundle.putSerializable("speList", (Serializable) bean.getSpeList());
                        bundle.putString("speName",bean.getSpeName());
                        bundle.putInt("requestCode",124);
                        // Request code 124 marks an edit. The callback accepts data only when it
                        // is non-null and both codes are 124, then overwrites the name and values
                        // of the row at position and refreshes only that row.
                        mystartActivityForResult(AddSpecificationActivity.class, bundle,124, new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if(data!=null){
                                    if(requestCode==124&&resultCode==124){
                                        ArrayList<String>lists = data.getStringArrayListExtra("speList");
                                        String speName = data.getStringExtra("speName");
                                        adapter.getData().get(position).setSpeName(speName);
                                        adapter.getData().get(position).setSpeList(lists);
                                        adapter.notifyItemChanged(position);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_add_specification:
                Bundle bundle = new Bundle();
                bundle.putInt("requestCode",123);
                // Adding uses request code 123; only a non-null result with both codes equal to
                // 123 appends a new row built from the returned name and value list.
                mystartActivityForResult(AddSpecificationActivity.class,123,new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if(data!=null){
                            if(requestCode==123&&resultCode==123){
                                ArrayList<String>lists = data.getStringArrayListExtra("speList");
                                String speName = data.getStringExtra("speName");
                                SpecificationEditEntity entity = new SpecificationEditEntity(speName,lists);
                                adapter.addData(entity);
                            }
                        }
                    }
                });
                break;
            case R.id.tv_next:
                // Both branches first refuse an empty specification list, so at least one row is
                // needed to continue or save.
                if(isAddGoods){
                    getInputValue();
                }else{
                    updateGoods();
                }
                break;
        }
    }
    /**
     * Turns each row into a SpeEntity keyed by the specification name. Values containing 请添加 are
     * left out, so a row Size with [S, M, 请添加…] becomes key Size with value [S, M]. The JSON list
     * goes into the shared map under speJson, and the map is passed on with title 商品详情 and type
     * 添加商品.
     */
    private void getInputValue() {
        if(adapter.getData().size()<=0){
            ToastUtils.showToast("规格不能为空",Toast.LENGTH_LONG);
            return;
        }
        List<SpeEntity>lists = new ArrayList<>();
        for(SpecificationEditEntity specification:adapter.getData()){
            SpeEntity entity = new SpeEntity();
            entity.setKey(specification.getSpeName());
            List<String>speList = new ArrayList<>();
            for(String name:specification.getSpeList()){
                if(!name.contains("请添加")){
                    speList.add(name);
                }
            }
            entity.setValue(speList);
            lists.add(entity);
        }
        addParams.put("speJson",GsonUtil.toJson(lists));
        Bundle bundle = new Bundle();
        bundle.putString("title","商品详情");
        bundle.putSerializable("value",addParams);
        bundle.putString("type","添加商品");
        mystartActivity(PropagandaFileActivity.class,bundle);
    }

    /**
     * Builds the same SpeEntity list as getInputValue but does not touch addParams. It sends a new
     * map holding speJson, plus id when one was passed, to spuSave and closes this screen when the
     * server reports success.
     */
    private void updateGoods(){
        if(adapter.getData().size()<=0){
            ToastUtils.showToast("规格不能为空",Toast.LENGTH_LONG);
            return;
        }
        List<SpeEntity>lists = new ArrayList<>();
        for(SpecificationEditEntity specification:adapter.getData()){
            SpeEntity entity = new SpeEntity();
            entity.setKey(specification.getSpeName());
            List<String>speList = new ArrayList<>();
            for(String name:specification.getSpeList()){
                if(!name.contains("请添加")){
                    speList.add(name);
                }
            }
            entity.setValue(speList);
            lists.add(entity);
        }

        HashMap<String,String>map = new HashMap<>();
        if(!TextUtils.isEmpty(id)){
            map.put("id",id);
        }
        map.put("speJson",GsonUtil.toJson(lists));
        // The request runs on the io scheduler and the observer runs on the main thread, so its
        // toasts and dialog calls can touch views.
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The submit dialog opens when the request is subscribed; its listener sets result
                // code 144 and goes back only when the outcome passed to it is success.
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSuccess) {
                        if(isSuccess){
                            setResult(144);
                            onBackPressed();
                        }
                    }
                });
            }

            @Override
            public void onNext(SubmitEntity entity) {
                // Only status 200 counts as success; any other status shows the server's message
                // and closes the dialog with failure.
                if(entity.getStatus()==200){
                    closeSubmit(true);
                }else{
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A transport or parsing error shows the generic network error text and reports
                // failure, so the user stays on this screen.
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_specification_list;
    }
}
