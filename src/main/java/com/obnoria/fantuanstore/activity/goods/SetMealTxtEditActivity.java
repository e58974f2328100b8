/*
 * Lets the user edit the rows of a package: content rows (name, spu, price) and notice rows, each
 * held in its own recycler adapter and prefilled from intent extras. Text watchers write each edit
 * straight into the row's entity, so the adapter lists are the working model. Pressing next checks
 * that both lists have rows, opens a progress dialog and calls the no-argument submit(), which
 * picks an add or modify request from the "type" extra. Those requests drop blank rows, turn the
 * rows into JSON fields and post them to spuSave. Each request ends by calling closeSubmit, and a
 * true result makes the dialog listener set the result and leave the screen. A second path,
 * uploadFiles, uploads images one at a time, writes each response into an image/text list, and
 * then sends that list through submit(content).
 */
package com.obnoria.fantuanstore.activity.goods;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.EditContentEntity;
import com.obnoria.fantuanstore.entity.EditNoticeEntity;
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

public class SetMealTxtEditActivity extends QyBaseActivity implements View.OnClickListener {
    private RelativeLayout root_view;
    private ImageView im_back, im_add_content, im_add_notice;
    private TextView tv_title, tv_add_txt, tv_add_image, tv_next;
    private QyRecyclerView recycler_content, recycler_notice;
    private NetWorkManager mNetWorkManager;
    /**
     * Form fields carried in from the earlier screen through the "value" extra; the add paths
     * write extra keys into this same map, send it, and read "spuType" and "isSpe" back from it
     * after a success.
     */
    private HashMap<String, String> addGoodsParams;
    /**
     * Product id from the intent; the modify requests send it under the "id" key.
     */
    private String id;

    private String title;
    private QyRecyclerviewAdapter<EditContentEntity> adapter_content;
    private QyRecyclerviewAdapter<EditNoticeEntity> adapter_notice;
    /**
     * Chooses which request the submit methods send, by exact match against the string cases in
     * their switch statements.
     */
    private String type;
    private TextWatcher mTextWatcher;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_txt_image_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);
        im_back = findViewById(R.id.im_back);
        im_add_content = findViewById(R.id.im_add_content);
        im_add_notice = findViewById(R.id.im_add_notice);
        tv_title = findViewById(R.id.tv_title);
        root_view = findViewById(R.id.root_view);
        tv_next = findViewById(R.id.tv_next);
        recycler_content = findViewById(R.id.recycler_content);
        recycler_notice = findViewById(R.id.recycler_notice);
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        tv_add_txt = findViewById(R.id.tv_add_txt);
        tv_add_image = findViewById(R.id.tv_add_image);
        id = getIntent().getStringExtra("id");
        // Each adapter inflates its own row layout; initData and addListener both use these
        // adapters, so they have to be created here first.
        adapter_content = new QyRecyclerviewAdapter<EditContentEntity>(this, R.layout.edit_item_content_layout);
        adapter_notice = new QyRecyclerviewAdapter<EditNoticeEntity>(this, R.layout.edit_item_notice_layout);
        recycler_content.setAdapter(adapter_content);
        recycler_notice.setAdapter(adapter_notice);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        mNetWorkManager = NetWorkManager.getInstance(this);
        // Unchecked cast: the extra must hold a String-to-String HashMap for the add path to work.
        addGoodsParams = (HashMap<String, String>) getIntent().getSerializableExtra("value");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Prefilled rows are set only when the extra holds at least one item; otherwise the
        // adapter keeps whatever list it started with.
        List<EditContentEntity> content = (List<EditContentEntity>) getIntent().getSerializableExtra("content");
        if (content != null && content.size() > 0) {
            adapter_content.setData(content);
        }

        List<EditNoticeEntity> instructions = (List<EditNoticeEntity>) getIntent().getSerializableExtra("instructions");
        if (instructions != null && instructions.size() > 0) {
            adapter_notice.setData(instructions);
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_add_txt.setOnClickListener(this);
        tv_add_image.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        im_add_notice.setOnClickListener(this);
        im_add_content.setOnClickListener(this);
        adapter_content.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<EditContentEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, EditContentEntity bean, int position) {
                // Rows are not recycled because the watchers added below capture this row's bean,
                // and addTextChangedListener adds rather than replaces; a reused EditText would
                // also keep watchers that write into another row's bean.
                holder.setIsRecyclable(false);
                holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured when this row was bound.
                        adapter_content.removeItem(position);
                    }
                });
                EditText name = holder.getView(R.id.name);
                EditText num = holder.getView(R.id.num);
                EditText price = holder.getView(R.id.price);
                // Fields are filled before the watchers are attached, so loading the saved values
                // does not fire them.
                name.setText(bean.getName());
                num.setText(bean.getSpu());
                price.setText(bean.getPrice());
                name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores the trimmed text on every edit, so typing "  Rice " leaves "Rice"
                        // in the bean that the add check and the submit methods read.
                        bean.setName(name.getText().toString().trim());
                    }
                });
                num.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The num box feeds the entity's spu field, not a quantity field.
                        bean.setSpu(num.getText().toString().trim());
                    }
                });
                price.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Price is kept as the trimmed string the user typed; nothing here checks
                        // that it is a number.
                        bean.setPrice(price.getText().toString().trim());
                    }
                });
            }
        });
        adapter_notice.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<EditNoticeEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, EditNoticeEntity bean, int position) {
                // Not recycled for the same reason as the content rows: the watcher below is bound
                // to this row's bean.
                holder.setIsRecyclable(false);
                holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter_notice.removeItem(position);
                    }
                });
                EditText notice = holder.getView(R.id.notice);
                notice.setText(bean.getNotice());
                notice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Keeps the notice entity in step with the box, so the notice checks and
                        // filters read the current text.
                        bean.setNotice(notice.getText().toString().trim());
                    }
                });
            }
        });
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_add_content:
                // A new content row is added only when the list is empty or the last row has at
                // least one of name, spu or price filled. For example, a last row with name "",
                // spu "" and price "5" still allows a new row.
                int size = adapter_content.getData().size();
                if (size == 0) {
                    adapter_content.addData(new EditContentEntity());
                } else {
                    if (TextUtils.isEmpty(adapter_content.getData().get(size - 1).getName()) && TextUtils.isEmpty(adapter_content.getData().get(size - 1).getSpu()) && TextUtils.isEmpty(adapter_content.getData().get(size - 1).getPrice())) {
                        ToastUtils.showToast("请填写当前的空内容", Toast.LENGTH_SHORT);
                    } else {
                        adapter_content.addData(new EditContentEntity());
                    }
                }
                break;
            case R.id.im_add_notice:
                int size_notice = adapter_notice.getData().size();
                if (size_notice == 0) {
                    adapter_notice.addData(new EditNoticeEntity(""));
                } else {
                    // Notices follow a simpler rule: a new one is added only when the last notice
                    // is non-empty.
                    if (TextUtils.isEmpty(adapter_notice.getData().get(size_notice - 1).getNotice())) {
                        ToastUtils.showToast("请填写当前的空内容", Toast.LENGTH_SHORT);
                    } else {
                        adapter_notice.addData(new EditNoticeEntity(""));
                    }
                }
                break;
            case R.id.tv_next:
                // Counts rows as they stand, blank ones included; blank rows are removed later,
                // inside saveGoods or updateGoods.
                if (adapter_content.getData().size() == 0) {
                    ToastUtils.showToast("套餐内容不能为空", Toast.LENGTH_LONG);
                    return;
                }
                if (adapter_notice.getData().size() == 0) {
                    ToastUtils.showToast("须知内容不能为空", Toast.LENGTH_LONG);
                    return;
                }
                readySubmit();
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog is shown before the request starts. The callback leaves the screen with
     * result code 124 only when the save succeeded. Otherwise the screen stays open.
     */
    private void readySubmit() {
        // Runs when closeSubmit is called. A false result leaves the user on this screen with the
        // data they entered.
        QySubmitCallBackListener listener = new QySubmitCallBackListener() {
            @Override
            public void submitCallBack(boolean isSuccess) {
                if (isSuccess) {
                    setResult(124);
                    onBackPressed();
                }
            }
        };
        // The dialog is opened before the request starts, so each closeSubmit call in the
        // callbacks has a dialog to close and reaches this listener.
        showSubmit(listener);
        submit();
    }

    /**
     * Uploads the head of uploadImageMap, stores the response in content at that entry's recorded
     * position, removes the head and calls itself again. For example, entries (a, position 2) and
     * (b, position 5) set content[2], then content[5], then reach submit(content).
     */
    private void uploadFiles(List<UploadImageMap> uploadImageMap, List<ImageTxtEntity> content) {
        // An empty list skips uploading and goes straight to the request.
        if (uploadImageMap.size() > 0) {
            mNetWorkManager.retrofit.create(HomeInterface.class).uploadFile(getFilePart(uploadImageMap.get(0).getPath()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UploadFileEntity>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(UploadFileEntity uploadFileEntity) {
                    // Upload responses report success through getCode, while the save responses
                    // below use getStatus.
                    if (uploadFileEntity.getCode() == 200) {
                        content.get(uploadImageMap.get(0).getPosition()).setContent(uploadFileEntity.getData());
                        // Removing the head changes the caller's list in place; after a failure
                        // the remaining entries stay in it.
                        uploadImageMap.remove(0);
                        uploadFiles(uploadImageMap, content);
                    } else {
                        // A failed upload ends the chain here, so later images are not sent and
                        // the request is never made.
                        closeSubmit(false);
                        ToastUtils.showToast(uploadFileEntity.getMsg(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    closeSubmit(false);
                    ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    Log.v("map", "上传文件=" + e.toString());
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            submit(content);
        }
    }

    /**
     * Sends the image/text list through one of three requests, chosen by type; each request
     * serializes the list itself.
     */
    private void submit(List<ImageTxtEntity> content) {
        switch (type) {
            case "店铺详情":
                submitShopDetails(content);
                break;
            case "添加商品":
                saveGoods(content);
                break;
            case "修改商品":
                updateGoods(content);
                break;
        }
    }

    /**
     * Used by readySubmit; it handles only the add and modify types, and the content-list
     * overloads are not called on this path.
     */
    private void submit() {
        switch (type) {
            case "添加商品":
                saveGoods();
                break;
            case "修改商品":
                updateGoods();
                break;
        }
    }

    /**
     * Sends a fresh map whose only key is "description", holding the list as JSON.
     */
    private void submitShopDetails(List<ImageTxtEntity> content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("description", GsonUtil.toJson(content));
        mNetWorkManager.retrofit.create(HomeInterface.class).updateShopBaseInfo(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                if (submitEntity.getStatus() == 200) {
                    closeSubmit(true);
                    // On success it closes the dialog and posts the home refresh event.
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                } else {
                    ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                closeSubmit(false);
                ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                Log.v("map", "异常信息=" + e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same as saveGoods() below, except that it adds the image/text list as "content" to the
     * shared map instead of filtering and adding the rows.
     */
    private void saveGoods(List<ImageTxtEntity> content) {
        addGoodsParams.put("content", GsonUtil.toJson(content));
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(addGoodsParams).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                if (submitEntity.getStatus() == 200) {
                    // A "setMeal" spuType closes the package screens; any other value closes the
                    // single-product screens. equals is called on the map value, so "spuType" (and
                    // "isSpe" in the else branch) must be present.
                    if (addGoodsParams.get("spuType").equals("setMeal")) {
                        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                        // Screens for the earlier steps of the flow are closed through appManager,
                        // so going back after success does not land on them.
                        appManager.finishActivity(PropagandaFileActivity.class);
                        appManager.finishActivity(SetmealBaseInfoActivity.class);
                    } else {
                        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                        appManager.finishActivity(PropagandaFileActivity.class);
                        // The specification list screen is closed only when "isSpe" is "1".
                        if (addGoodsParams.get("isSpe").equals("1")) {
                            appManager.finishActivity(SpecificationListActivity.class);
                        }
                        appManager.finishActivity(SingleBaseGoodsActivity.class);
                    }
                    // Called after the earlier screens are closed. Through the listener it then
                    // sets result 124 and leaves this screen as well.
                    closeSubmit(true);
                } else {
                    ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds "details" and "instructions" from the adapters into the shared map, after removing
     * blank rows from the adapters themselves.
     */
    private void saveGoods() {
        // After a removal the later rows move down one place, so i-- checks the same index again,
        // and the bound is read again each pass. For names ["A","","","B"], index 1 is removed
        // twice and the loop then keeps "B".
        for (int i = 0; i < adapter_content.getItemCount(); i++) {
            // A content row is dropped whenever its name is empty, even if spu or price are
            // filled, which is a stricter rule than the add button uses.
            if (TextUtils.isEmpty(adapter_content.getData().get(i).getName())) {
                adapter_content.removeItem(i--);
            }
        }
        // Content rows go out as JSON objects with every field of the entity.
        addGoodsParams.put("details", GsonUtil.toJson(adapter_content.getData()));
        // Notices go out as a JSON array of plain strings, not as entity objects.
        List<String> instructions = new ArrayList<>();
        for (int i = 0; i < adapter_notice.getItemCount(); i++) {
            if (TextUtils.isEmpty(adapter_notice.getData().get(i).getNotice())) {
                adapter_notice.removeItem(i--);
            } else {
                instructions.add(adapter_notice.getData().get(i).getNotice());
            }
        }
        addGoodsParams.put("instructions", GsonUtil.toJson(instructions));
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(addGoodsParams).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                if (submitEntity.getStatus() == 200) {
                    if (addGoodsParams.get("spuType").equals("setMeal")) {
                        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                        appManager.finishActivity(PropagandaFileActivity.class);
                        appManager.finishActivity(SetmealBaseInfoActivity.class);
                    } else {
                        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                        appManager.finishActivity(PropagandaFileActivity.class);
                        if (addGoodsParams.get("isSpe").equals("1")) {
                            appManager.finishActivity(SpecificationListActivity.class);
                        }
                        appManager.finishActivity(SingleBaseGoodsActivity.class);
                    }
                    closeSubmit(true);
                } else {
                    ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds its own map with id, content, details and instructions. The rows are sent as they
     * stand, without removing blanks, and the notices go out as entity objects.
     */
    private void updateGoods(List<ImageTxtEntity> content) {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", GsonUtil.toJson(content));
        params.put("details", GsonUtil.toJson(adapter_content.getData()));
        params.put("instructions", GsonUtil.toJson(adapter_notice.getData()));
        // The add and modify requests use the same spuSave endpoint; here the map carries "id" but
        // none of the fields from addGoodsParams.
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                // A modify success only closes the dialog: no refresh event is posted and no other
                // screen is closed.
                if (submitEntity.getStatus() == 200) {
                    closeSubmit(true);
                } else {
                    ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses a fresh map, so only id, details and instructions are sent, and none of the fields from
     * the "value" extra.
     */
    private void updateGoods() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // Uses the same removal loop as saveGoods(): blank-name rows are removed from the adapter
        // and the index steps back after each removal.
        for (int i = 0; i < adapter_content.getItemCount(); i++) {
            if (TextUtils.isEmpty(adapter_content.getData().get(i).getName())) {
                adapter_content.removeItem(i--);
            }
        }
        params.put("details", GsonUtil.toJson(adapter_content.getData()));
        List<String> instructions = new ArrayList<>();
        for (int i = 0; i < adapter_notice.getItemCount(); i++) {
            if (TextUtils.isEmpty(adapter_notice.getData().get(i).getNotice())) {
                adapter_notice.removeItem(i--);
            } else {
                instructions.add(adapter_notice.getData().get(i).getNotice());
            }
        }
        // As in the add path, notices are sent as plain strings after blank ones are removed.
        params.put("instructions", GsonUtil.toJson(instructions));
        mNetWorkManager.retrofit.create(GoodsInterface.class).spuSave(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                if (submitEntity.getStatus() == 200) {
                    closeSubmit(true);
                } else {
                    ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private MultipartBody.Part getFilePart(String path) {
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("uploadFile", file.getName(), requestFile);
    }
}
