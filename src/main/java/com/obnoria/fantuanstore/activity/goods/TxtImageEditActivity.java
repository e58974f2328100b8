/*
 * Edits a description made of text and image items and saves it in one of three ways, chosen by
 * the intent type: shop details, a new product, or an existing product's content. Items come from
 * the intent's content list or are added through an image picker and a text input dialog. The
 * adapter supplies an HTML string, used only as an emptiness check, and the item list that is
 * saved. On submit, image items holding a remote URL have Api.HOST stripped, and local images are
 * uploaded one after another, each server value replacing its item's content. Only then is the
 * list serialized to JSON and sent. A dialog opened by showSubmit is closed through closeSubmit
 * with the outcome; on success the screen sets result 124 and goes back.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.ImageSelectUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.adapter.EditTxtImageAdapter;
import com.obnoria.fantuanstore.dialog.TxtInputPopDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.ImageTxtEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;
import com.obnoria.fantuanstore.entity.UploadImageMap;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.network.HomeInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 图文编辑
 */
public class TxtImageEditActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout root_view;
    private ImageView im_back;
    private TextView tv_title,tv_next;
    private String title;
    private QyRecyclerView recycler;
    private TextView tv_add_txt,tv_add_image;
    private EditTxtImageAdapter adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * Picks the save path in submit; the cases match 店铺详情, 添加商品 and 修改商品 exactly.
     */
    private String type;
    /**
     * Parameters from earlier add-goods screens; only saveGoods uses them, adding content and
     * reading spuType and isSpe.
     */
    private HashMap<String,String> addGoodsParams;
    /**
     * Goods id; only updateGoods sends it.
     */
    private String id;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff",true);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        root_view = findViewById(R.id.root_view);
        tv_next = findViewById(R.id.tv_next);
        recycler = findViewById(R.id.recycler);
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        tv_add_txt = findViewById(R.id.tv_add_txt);
        tv_add_image = findViewById(R.id.tv_add_image);
        id = getIntent().getStringExtra("id");
        adapter = new EditTxtImageAdapter(this,recycler,root_view,getSupportFragmentManager());
        recycler.setAdapter(adapter);
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        mNetWorkManager = NetWorkManager.getInstance(this);
        addGoodsParams = (HashMap<String, String>) getIntent().getSerializableExtra("value");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Optional items to edit; an absent or empty list leaves the adapter as it was built.
        List<ImageTxtEntity>lists = (List<ImageTxtEntity>)getIntent().getSerializableExtra("content");
        if(lists!=null&&lists.size()>0){
            adapter.setDataList(lists);
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_add_txt.setOnClickListener(this);
        tv_add_image.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_add_image:
                //选择图片
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if(result!=null&&result.size()>0){
                            // Only the first picked item is used, and its compressed path is
                            // stored, which readySubmit treats as a local file to upload because
                            // it has no http scheme.
                            LocalMedia media = result.get(0);
                            adapter.addImage(media.getCompressPath());
                        }
                    }
                });
                break;
            case R.id.tv_add_txt:
                //添加文字回调
                TxtInputPopDialog.Show(this, root_view, "", new TxtInputPopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        adapter.addTxt(content);
                    }
                });
                break;
            case R.id.tv_next:
                // The HTML is only checked for emptiness here; the data actually saved comes from
                // getValue in readySubmit.
                String html = adapter.getHtml();
                if(TextUtils.isEmpty(html)){
                    ToastUtils.showToast("内容不能为空",Toast.LENGTH_LONG);
                    return;
                }
                readySubmit();
                break;
        }
    }

    /**
     * Prepares the item list for saving and starts the upload chain or, when nothing needs
     * uploading, the save itself. Text items pass through unchanged; only items whose type is
     * images are examined.
     */
    private void readySubmit(){
        List<ImageTxtEntity> dataRes = adapter.getValue();
        final List<UploadImageMap> uploadImageMaps = new ArrayList<>();
        for(int i=0;i<dataRes.size();i++){
            if(dataRes.get(i).getType().equals("images")){
                // Content containing an http or https scheme is already on the server, so Api.HOST
                // is removed from it; replaceAll treats the host as a regular expression. Any
                // other image content is queued with its list index for upload.
                if(dataRes.get(i).getContent().contains("http://")||dataRes.get(i).getContent().contains("https://")){
                    String content = dataRes.get(i).getContent();
                    dataRes.get(i).setContent(content.replaceAll(Api.HOST,""));
                }else{
                    uploadImageMaps.add(new UploadImageMap(i,dataRes.get(i).getContent()));
                }
            }
        }
        // The dialog is opened before any request, so the upload path and every submit path can
        // close it with closeSubmit.
        showSubmit(new QySubmitCallBackListener() {
            @Override
            public void submitCallBack(boolean isSuccess) {
                if(isSuccess){
                    setResult(124);
                    onBackPressed();
                }
            }
        });
        if(uploadImageMaps.size()>0){
            // uploadFiles removes entries from the list it receives, so it gets its own copy.
            List<UploadImageMap>lists = new ArrayList<>();
            lists.addAll(uploadImageMaps);
            uploadFiles(lists,dataRes);
        }else{
            submit(dataRes);
        }
    }

    /**
     * Uploads the first queued image and writes the returned data into the item at its recorded
     * index. It then removes that entry and calls itself again, so uploads run one at a time in
     * queue order. For items [text, local image, remote image], only index 1 is queued; after its
     * upload succeeds the queue is empty and submit runs. A non-200 code or an error closes the
     * dialog with failure and ends the chain, so no save request is made.
     */
    private void uploadFiles(final List<UploadImageMap> uploadImageMaps, final List<ImageTxtEntity> dataRes){
        //上传图片
        if(uploadImageMaps.size()>0){
            mNetWorkManager.retrofit.create(HomeInterface.class).uploadFile(getFilePart(uploadImageMaps.get(0).getPath())).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UploadFileEntity>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(UploadFileEntity baseEntity) {
                    if(baseEntity.getCode()==200){
                        dataRes.get(uploadImageMaps.get(0).getPosition()).setContent(baseEntity.getData());
                        //上传成功后继续上传下一张
                        uploadImageMaps.remove(0);
                        uploadFiles(uploadImageMaps,dataRes);
                    }else{
                        closeSubmit(false);
                        ToastUtils.showToast(baseEntity.getMsg(),Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    closeSubmit(false);
                    ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                    Log.v("map","上传文件="+e.toString());
                }

                @Override
                public void onComplete() {

                }
            });
        }else{
            submit(dataRes);
        }

    }

    private void submit(List<ImageTxtEntity> dataRes){
        // A type matching none of the three cases makes no request and never calls closeSubmit.
        switch (type){
            case "店铺详情":
                //更新店铺详情
                submitShopDetails(dataRes);
                break;
            case "添加商品":
                //添加商品
                saveGoods(dataRes);
                break;
            case "修改商品":
                //修改商品
                updateGoods(dataRes);
                break;
        }
    }

    /**
     * Sends the whole item list as JSON under description to updateShopBaseInfo. On status 200 it
     * closes the dialog with success and posts a REFRESH_HOME event through EventBus; otherwise it
     * shows the server message.
     */
    private void submitShopDetails(List<ImageTxtEntity> dataRes){
        //提交
        final HashMap<String,String>map = new HashMap<>();
        map.put("description",
                GsonUtil.toJson(dataRes));
        mNetWorkManager.retrofit.create(HomeInterface.class).updateShopBaseInfo(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                if(submitEntity.getStatus()==200){
                    closeSubmit(true);
                    //刷新首页
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                }else{
                    ToastUtils.showToast(submitEntity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                closeSubmit(false);
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                Log.v("map","异常信息="+e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Adds the item list as JSON under content to the parameters carried from earlier screens and
     * sends them all to spuSave to create the product.
     */
    private void saveGoods(List<ImageTxtEntity> dataRes){
        addGoodsParams.put("content",GsonUtil.toJson(dataRes));
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(addGoodsParams).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                if(submitEntity.getStatus()==200){
                    // spuType setMeal decides which list-refresh event is posted and which earlier
                    // screens are finished. SpecificationListActivity is finished only when isSpe
                    // is 1. These screens are closed before closeSubmit(true), whose listener then
                    // leaves this one.
                    if(addGoodsParams.get("spuType").equals("setMeal")){
                        //刷新套餐列表
                        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                        appManager.finishActivity(PropagandaFileActivity.class);
                        appManager.finishActivity(SetmealBaseInfoActivity.class);
                    }else{
                        //刷新普通商品列表
                        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                        appManager.finishActivity(PropagandaFileActivity.class);
                        if(addGoodsParams.get("isSpe").equals("1")){
                            appManager.finishActivity(SpecificationListActivity.class);
                        }
                        appManager.finishActivity(SingleBaseGoodsActivity.class);
                    }
                    closeSubmit(true);
                }else{
                    ToastUtils.showToast(submitEntity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The request carries only id and the content JSON, unlike saveGoods, which sends the full
     * add-goods parameter map.
     */
    private void updateGoods(List<ImageTxtEntity> dataRes){
        HashMap<String,String>map = new HashMap<>();
        map.put("id",id);
        map.put("content",GsonUtil.toJson(dataRes));
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                if(submitEntity.getStatus()==200){
                    closeSubmit(true);
                }else{
                    ToastUtils.showToast(submitEntity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private MultipartBody.Part getFilePart(String path){
        File file = new File(path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("uploadFile", file.getName(), requestBody);
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_txt_image_edit;
    }
}
