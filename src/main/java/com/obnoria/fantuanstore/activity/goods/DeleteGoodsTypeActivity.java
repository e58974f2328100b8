/*
 * Shows the store's goods categories in a list that is fetched when the screen starts and again
 * after every edit or add. Each row has a swipe menu whose delete action asks for confirmation and
 * then calls the delete endpoint. Tapping the name opens GoodsSrotTypeActivity prefilled for
 * editing, and the add button opens it blank. Both editor launches use 120 as the request code and
 * react only when the editor returns the same value as the result code. After a save or a delete,
 * a REFRESH_GOODS_MANAGER_SINGLE_GOODS event is posted on the default EventBus.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.Intent;
import android.os.Bundle;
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
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.SingleGoodsTypeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述：商品分类列表
 * <p>
 * Lists the goods categories. A swipe reveals delete, a tap on a name opens the editor, and
 * the add button opens it empty. Every change posts a refresh event and reloads this list.
 */
public class DeleteGoodsTypeActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView btn_back;
    private TextView tv_add;
    private QyRecyclerView recycler;
    /**
     * Each row holds one category bean and is inflated from delete_goods_type_item_layout; the row
     * views are filled only by the bind callback registered in addListener.
     */
    private QyRecyclerviewAdapter<SingleGoodsTypeEntity.DataBean> adapter;

    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_delete_goods_type;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);

        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar);
        btn_back = findViewById(R.id.btn_back);
        tv_add = findViewById(R.id.tv_add);

        recycler = findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.delete_goods_type_item_layout);
        recycler.setAdapter(adapter);

        // Every GoodsInterface call in this class is built from this manager's retrofit instance.
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);

        // The first load runs here; later loads come from onRetry and from the editor result
        // callbacks.
        getGoodsType();
    }

    private void getGoodsType() {
        // Fetches the whole category list with fixed arguments, running the request on the io
        // scheduler and delivering the result on the main thread so the callbacks can touch views
        // and the adapter.
        mNetWorkManager.retrofit
                .create(GoodsInterface.class)
                .querySpuType("1", "1000000")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SingleGoodsTypeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading state covers the list from subscription until onNext or
                        // onError replaces it with content, empty or error.
                        showLoading();
                    }

                    @Override
                    public void onNext(SingleGoodsTypeEntity singleGoodsTypeEntity) {
                        // Only status 200 counts as success; any other status leaves the adapter's
                        // old rows in place and shows the error state with the server's message.
                        if (singleGoodsTypeEntity.getStatus() == 200) {
                            if (singleGoodsTypeEntity.getData().size() > 0) {
                                showContent();
                            }else{
                                showEmptyData();
                            }
                            // The data is set even when the list is empty, so an emptied server
                            // list also clears rows left over from an earlier load.
                            adapter.setData(singleGoodsTypeEntity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(singleGoodsTypeEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures end up here rather than in onNext, so the generic
                        // network tip is shown instead of a server message.
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        btn_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<SingleGoodsTypeEntity.DataBean>() {
            @Override
            public void setItemBindViewHolder(final QyRecyclerViewHolder holder, final SingleGoodsTypeEntity.DataBean bean, int position) {
                final SwipeMenuLayout swipe_menu = holder.getView(R.id.swipe_menu);
                holder.setText(R.id.item_content, bean.getName());

                holder.setOnClickListener(R.id.ll_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The swipe menu is closed before the dialog appears, so the row is back
                        // in its normal state whatever the user chooses.
                        swipe_menu.smoothClose();
                        WarningDialog.Show(DeleteGoodsTypeActivity.this, "系统提示",
                                "删除该分类后，该分类下的商品将无类型，是否继续？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // The position is read when the user confirms, not when the row
                                // was bound, and is later used to remove this row locally once the
                                // delete succeeds.
                                delItem(bean.getId(), holder.getLayoutPosition());
                            }
                        });
                    }
                });

                holder.setOnClickListener(R.id.item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Carries the extras that GoodsSrotTypeActivity reads: the id makes its
                        // save request include this category, and the sort is passed as text, so a
                        // sort of 5 becomes "5".
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "商品分类");
                        // GoodsSrotTypeActivity returns this value as its result code, so the
                        // check below for 120 on both codes passes only after a successful save
                        // there.
                        bundle.putInt("requestCode", 120);
                        bundle.putString("id", bean.getId());//分类id
                        bundle.putString("sort", bean.getSort() + "");//排序值
                        bundle.putString("contentValue", bean.getName());//分类名称
                        mystartActivityForResult(GoodsSrotTypeActivity.class, bundle, 120, new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                // Any other result, such as backing out without saving, leaves the
                                // list untouched.
                                if (requestCode == 120 && resultCode == 120) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                                    // Reloads the whole list instead of patching one row, so both
                                    // the edited name and the sort order come from the server.
                                    getGoodsType();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_add:
                // Same launch as the row edit but without id, sort or contentValue, so the editor
                // opens empty and its save request carries no id.
                Bundle bundle = new Bundle();
                bundle.putString("title", "商品分类");
                bundle.putInt("requestCode", 120);
                mystartActivityForResult(GoodsSrotTypeActivity.class, bundle, 120, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 120 && resultCode == 120) {
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                            getGoodsType();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onRetry() {
        // A retry repeats the full list load.
        getGoodsType();
    }

    /**
     * Deletes one category on the server and removes its row locally by adapter position when the
     * submit reports success.
     */
    private void delItem(String id, final int position) {
        mNetWorkManager.retrofit
                .create(GoodsInterface.class)
                .delGoodsType(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The row removal is deferred to this callback instead of being done in
                        // onNext, so it runs only when the submit state reports success.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    adapter.removeItem(position);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            // Ends the submit state with success; unlike an edit, the list is not
                            // reloaded here, so the local removal and the posted event are what
                            // reflect the delete.
                            closeSubmit(true);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request closes the submit state without success, so the row
                        // stays in the list.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
