/*
 * Shows a paged list of help topics fetched from the server and opens a web page for the topic the
 * user taps. initPageData loads page 1 and switches between the full-screen loading, content,
 * empty and error states. getPage serves pull-to-refresh and load-more through the same helpCenter
 * request, with 30 items per page. Both methods keep the current page in pageIndex, which
 * load-more advances and a failed load-more rolls back. onRetry repeats the first load, and a tap
 * on a row passes its title and content to WebActivity in a Bundle.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.login.WebActivity;
import com.obnoria.fantuanstore.entity.HelpCenterEntity;
import com.obnoria.fantuanstore.network.HomeInterface;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends QyBaseActivity implements View.OnClickListener {
    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_title;
    private SmartRefreshLayout refresh_layout;
    private QyRecyclerView recycler;
    /**
     * Holds the rows shown. setData replaces them and addData appends to them, so the method
     * called decides whether a response resets or extends the list.
     */
    private QyRecyclerviewAdapter<HelpCenterEntity.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * The page number last requested, starting at 1. Both loading paths can reset it to 1, and
     * only load-more moves it forward.
     */
    private int pageIndex = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("帮助中心");
        setStateBarTranslucent(re_title_bar, true);
        refresh_layout = findViewById(R.id.refresh_layout);
        setOffsetView(re_title_bar);
        recycler = findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.help_center_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(@Nullable Bundle dataBundle) {
        super.initData(dataBundle);
        initPageData();
    }

    @Override
    protected void addListener(@Nullable Bundle listenerBundle) {
        super.addListener(listenerBundle);
        im_back.setOnClickListener(this);
        // The binder runs for each row as it is shown, so each click listener captures that row's
        // own bean.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<HelpCenterEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, HelpCenterEntity.DataBean.ListBean bean, int position) {
                holder.setText(R.id.tv_content, bean.getTitle());
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The topic's content travels in the Bundle under these two keys, so no
                        // second request is made for the detail.
                        bundle.putString("title", bean.getTitle());
                        bundle.putString("content", bean.getContent());
                        mystartActivity(WebActivity.class, bundle);
                    }
                });
            }
        });
        // Refresh and load-more share getPage; the flag chooses between restarting at page 1 and
        // fetching the next page.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getPage(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getPage(true);
            }
        });
    }

    /**
     * 第一次拉取数据
     */
    private void initPageData() {
        // Resetting here makes a retry after a failed load start over from the first page, even if
        // earlier load-more calls had moved the index.
        pageIndex = 1;
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        // The page size is sent as a string like the page number, and it matches the 30 used in
        // getPage so the pages line up.
        map.put("pageSize", "30");
        Observable<HelpCenterEntity> observable = mNetWorkManager.retrofit.create(HomeInterface.class).helpCenter(map);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HelpCenterEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading state shows as soon as the request starts. The content,
                        // empty, error or network-error state in the callbacks below replaces it.
                        showLoading();
                    }

                    @Override
                    public void onNext(HelpCenterEntity entity) {
                        if (entity.getStatus() == 200) {
                            // An empty list on page 1 means there are no topics at all, so the
                            // empty state shows instead of an empty list.
                            if (entity.getData().getList().size() > 0) {
                                showContent();
                                adapter.setData(entity.getData().getList());
                            } else {
                                showEmptyData();
                            }
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 刷新拉加载更多
     */
    private void getPage(boolean isLoadMore) {
        if (isLoadMore) {
            // The page number advances before the result is known and goes back when the request
            // fails. Example: pages 1 and 2 loaded, page 3 fails, the next attempt asks for page 3.
            pageIndex += 1;
        } else {
            pageIndex = 1;
        }
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "30");
        Observable<HelpCenterEntity> observable = mNetWorkManager.retrofit.create(HomeInterface.class).helpCenter(map);
        // No loading state is shown on this path; only the refresh layout's finish calls below end
        // the wait.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HelpCenterEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HelpCenterEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Both finish calls run whichever action started the request, so the
                            // same handler ends either the refresh or the load-more.
                            refresh_layout.finishLoadMore(true);
                            refresh_layout.finishRefresh(true);
                            if (entity.getData().getList().size() > 0) {
                                // Load-more appends after the rows already shown, while refresh
                                // replaces them, so after a refresh the list holds only page 1.
                                if (isLoadMore) {
                                    adapter.addData(entity.getData().getList());
                                } else {
                                    adapter.setData(entity.getData().getList());
                                }
                            } else {
                                // An empty page from load-more leaves the list as it is. Only an
                                // empty refresh shows the empty state.
                                if (!isLoadMore) {
                                    showEmptyData();
                                }
                            }
                        } else {
                            if (isLoadMore) {
                                // Undoes the advance made before the request so the failed page is
                                // asked for again.
                                pageIndex -= 1;
                            }
                            refresh_layout.finishLoadMore(false);
                            refresh_layout.finishRefresh(false);
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same rollback as for a non-200 status. Only load-more moved the
                        // index, so a refresh has nothing to undo.
                        if (isLoadMore) {
                            pageIndex -= 1;
                        }
                        refresh_layout.finishLoadMore(false);
                        refresh_layout.finishRefresh(false);
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
        }

    }


    /**
     * A retry from the error or network-error state goes through the full first load, so the
     * loading state shows again.
     */
    @Override
    public void onRetry() {
        initPageData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_help_center;
    }
}
