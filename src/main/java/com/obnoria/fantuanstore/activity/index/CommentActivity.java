/*
 * Shows the shop's customer reviews in a paged, pull-to-refresh list filtered by a three-way tab,
 * and lets the shop reply to reviews that have no answer yet. The selected tab sets isReply, which
 * both initPageData and getPageData add to the request alongside pageNum and a page size of 10.
 * initPageData drives the page-level loading, empty and error views, while getPageData serves the
 * refresh and load-more gestures and closes the refresh layout. Each review row fills two nested
 * lists: ImageAdapter for its comma-separated image paths and TxtAdapter for the single shop
 * reply. Sending a reply from the input dialog calls commentReply, and a successful submit reloads
 * page one.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.activity.ShowImageActivity;
import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.QyDisplayUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.InputPopDialog;
import com.obnoria.fantuanstore.entity.CommentBackEntity;
import com.obnoria.fantuanstore.entity.CommentListEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.StarUtil;
import com.obnoria.fantuanstore.view.MyTabView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends QyBaseActivity implements View.OnClickListener {

    private LinearLayout ll_head;
    private ImageView btn_back;
    private TextView tv_title;
    private QyRecyclerView recycler;
    private SmartRefreshLayout refresh_layout;
    private RelativeLayout rl_root;

    /**
     * The labels are set in initData, and the click listener in addListener matches on the label
     * text, so both places must use identical strings.
     */
    private MyTabView tabView;//tab

    /**
     * One adapter is used for every page: setData replaces the rows for a first-page load and
     * addData appends rows for load-more.
     */
    private QyRecyclerviewAdapter<CommentListEntity.DataBean.ListBean> adapter;

    /**
     * Reset to 1 by every first-page load; only load-more moves it forward, and a failed load-more
     * moves it back.
     */
    private int pageIndex =1;//第几页
    /**
     * Reply filter sent as the isReply parameter: null for all reviews, "0" for pending and "1"
     * for replied; null or empty leaves the parameter out of the request.
     */
    private String isReply;

    private NetWorkManager mNetWorkManager;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initView(Bundle bundle) {
        setStateBarStyle("#ffffff",true);

        ll_head = findViewById(R.id.ll_head);
        setOffsetView(ll_head);

        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        rl_root = findViewById(R.id.rl_root);
        tabView = findViewById(R.id.tabView);

        tv_title.setText("评价");

        recycler = findViewById(R.id.recycler);
        refresh_layout = findViewById(R.id.refresh_layout);
        adapter = new QyRecyclerviewAdapter(this, R.layout.shop_comment_item_layout);
        recycler.setAdapter(adapter);

        mNetWorkManager = NetWorkManager.getInstance(this);

    }
    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        List<String> strings =new ArrayList<>();
        strings.add("全部");
        strings.add("待回复");
        strings.add("已回复");
        tabView.setData(strings);
        // isReply is still null here, so the first load asks for all reviews.
        initPageData();
    }

    @Override
    protected void addListener(Bundle bundle) {
        super.addListener(bundle);
        btn_back.setOnClickListener(this);
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String tab) {
                // A label not listed here does nothing. Each case goes back to page 1 through
                // initPageData, which shows the full-page loading state.
                switch (tab){
                    case "全部":
                        isReply=null;
                        initPageData();
                        break;
                    case "待回复":
                        isReply="0";
                        initPageData();
                        break;
                    case "已回复":
                        isReply="1";
                        initPageData();
                        break;
                }
            }
        });
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<CommentListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, CommentListEntity.DataBean.ListBean bean, int position) {
                // Image paths from the server are relative and are prefixed with Api.HOST before
                // loading.
                holder.setImage(R.id.user_head, Api.HOST+bean.getHeadImg());
                holder.setText(R.id.tv_user_name,bean.getNickname());
                MyRatingBar myRatingBar = holder.getView(R.id.ra_bar);
                myRatingBar.setStar(StarUtil.formatStar(bean.getStar()));
                holder.setText(R.id.tv_time,bean.getCreateTime());
                holder.setText(R.id.tv_content,bean.getContent());

                String images = bean.getImages();
                // Row holders are recycled, so the list is hidden for rows without images and
                // explicitly made visible again in the other branch.
                if (TextUtils.isEmpty(images)){
                    holder.setVisibility(R.id.image_recycler,View.GONE);
                }else {
                    holder.setVisibility(R.id.image_recycler,View.VISIBLE);
                    QyRecyclerView image_recycler = holder.getView(R.id.image_recycler);
                    // A fresh ImageAdapter is created on every bind and attached to this row's
                    // nested list, replacing whatever adapter the recycled view held.
                    ImageAdapter imageAdapter = new ImageAdapter();
                    List<String> imageDatas  =new ArrayList<>();
                    // Example: "a.jpg,b.jpg" becomes two entries and "a.jpg" becomes one;
                    // String.split drops trailing empty strings, so "a.jpg," also gives one entry.
                    if (images.contains(",")){
                        imageDatas.addAll(Arrays.asList(images.split(",")));
                    }else {
                        imageDatas.add(images);
                    }
                    imageAdapter.initView(image_recycler,imageDatas);
                }

                // An isReply value of 1 hides the reply button and shows the shop's answer; any
                // other value shows the button. The answer is wrapped in a one-item list built
                // from the shop logo, reply text and shop name, so TxtAdapter can render it.
                if (bean.getIsReply()==1){
                    holder.setVisibility(R.id.tv_call_back,View.GONE);
                    holder.setVisibility(R.id.ll_commemt,View.VISIBLE);
                    QyRecyclerView comment_recycler = holder.getView(R.id.comment_recycler);
                    TxtAdapter txtAdapter = new TxtAdapter();
                    List<CommentBackEntity> comment =new ArrayList<>();
                    CommentBackEntity entity=new CommentBackEntity(bean.getShopLogo(),bean.getShopReply(),bean.getShopName());
                    comment.add(entity);
                    txtAdapter.initView(comment_recycler,comment);
                }else {
                    holder.setVisibility(R.id.tv_call_back,View.VISIBLE);
                    holder.setVisibility(R.id.ll_commemt,View.GONE);
                }
                // The listener is set on every bind so it always captures the current row's bean,
                // although the button is visible only for reviews without a reply.
                holder.setOnClickListener(R.id.tv_call_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputPopDialog.Show(CommentActivity.this, rl_root, "", new InputPopDialog.OnContentLisener() {
                            @Override
                            public void onContent(String txt) {
                                // The dialog text is sent with this review's id; no length or
                                // empty check happens here.
                                commentReply(bean.getId(),txt);
                            }
                        });
                    }
                });
            }
        });
        // Pull-down reloads page 1 without the full-page loading view, and load-more asks for the
        // next page with the same filter.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getPageData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getPageData(true);
            }
        });
    }

    /**
     * First-page load used at start, on tab change, on retry and after a successful reply. On
     * subscribe it shows the loading view; status 200 shows content or the empty view depending on
     * list size, and any other status or a failure shows an error with a toast. It calls setData
     * even for an empty list, so rows from the previous filter are cleared. It never calls the
     * refresh layout's finish methods.
     */
    private void initPageData() {
        pageIndex =1;
        HashMap<String, String> params =new HashMap<>();
        params.put("pageNum",""+pageIndex);
        // The page size is the same fixed 10 in getPageData, so pageNum advances in steps of 10
        // reviews.
        params.put("pageSize","10");
        if (!TextUtils.isEmpty(isReply)){
            params.put("isReply",isReply);
        }
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .commentList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommentListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(CommentListEntity listEntity) {
                        if (listEntity.getStatus() == 200){
                            if (listEntity.getData().getList().size()>0){
                                showContent();
                            }else{
                                showEmptyData();
                            }
                            // Called in both the content and the empty case, so switching to an
                            // empty tab removes the old rows.
                            adapter.setData(listEntity.getData().getList());
                        }else{
                            showError();
                            ToastUtils.showToast(listEntity.getMsg(), Toast.LENGTH_LONG);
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
     * Serves only the refresh layout gestures. Example: on page 2 a load-more requests page 3; a
     * non-200 status or an error sets pageIndex back to 2. An empty list on load-more leaves rows
     * and page state unchanged. An empty list on refresh shows the empty view without calling
     * setData.
     */
    private void getPageData(boolean loadMore) {
        if (loadMore){
            // The page number is incremented before the request and rolled back on failure, so a
            // failed load-more asks for that page again on the next try.
            pageIndex++;
        }else {
            pageIndex =1;
        }
        HashMap<String, String> params =new HashMap<>();
        params.put("pageNum",""+pageIndex);
        params.put("pageSize","10");
        if (!TextUtils.isEmpty(isReply)){
            params.put("isReply",isReply);
        }
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .commentList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommentListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommentListEntity listEntity) {
                        if (listEntity.getStatus() == 200){
                            // Both finish calls are made whichever gesture started the request.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (listEntity.getData().getList().size()>0){
                                if (loadMore){
                                    adapter.addData(listEntity.getData().getList());
                                }else {
                                    adapter.setData(listEntity.getData().getList());
                                }
                            }else {
                                // An empty load-more page is not treated as empty content, because
                                // rows from earlier pages are still shown.
                                if (!loadMore){
                                    showEmptyData();
                                }
                            }
                        }else{
                            if (loadMore){
                                pageIndex--;
                            }
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            showError();
                            ToastUtils.showToast(listEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadMore){
                            pageIndex--;
                        }
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 回复评论
     * @param commentId
     * @param content
     */
    private void commentReply(String commentId, String content) {
        // Sends the reply for one review. On subscribe the submit state is shown; a status of 200
        // closes it with success, while any other status or an error closes it with failure and a
        // toast. The callback passed to showSubmit reloads page 1 with the current filter only
        // when it receives success, so the row then shows the shop's answer.
        mNetWorkManager.retrofit.create(HomeInterface.class).commentReply(commentId,content).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    initPageData();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus()==200){
                            closeSubmit(true);
                        }else{
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view registered with this listener.
        switch (view.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Retrying from the error view reloads page 1 with the current isReply filter.
     */
    @Override
    public void onRetry() {
        initPageData();
    }

    /**
     * Renders the shop reply inside a review row. The adapter acts as its own bind listener, and
     * initView attaches it to the given nested list and then sets the data. The logo path is
     * prefixed with Api.HOST like the other images.
     */
    private class TxtAdapter extends QyRecyclerviewAdapter<CommentBackEntity> implements OnRecyclerViewItemBindView<CommentBackEntity> {

        public TxtAdapter() {
            super(CommentActivity.this, R.layout.shop_comment_back_item_layout);
            setOnRecyclerViewItemBindView(this);
        }

        public void initView(QyRecyclerView recyclerView, List<CommentBackEntity> txtData) {
            recyclerView.setAdapter(this);
            setData(txtData);
        }
        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, CommentBackEntity commentBackEntity, int position) {
            holder.setImage(R.id.shop_logo,Api. HOST+ commentBackEntity.getShopLogo());
            holder.setText(R.id.tv_shop_name,commentBackEntity.getShopName());
            holder.setText(R.id.tv_content,commentBackEntity.getContent());
        }
    }
    /**
     * Renders a review's image thumbnails. It binds itself in the same way as TxtAdapter, and a
     * tap opens the full-screen image viewer.
     */
    private class ImageAdapter extends QyRecyclerviewAdapter<String> implements OnRecyclerViewItemBindView<String>{

        public ImageAdapter() {
            super(CommentActivity.this, R.layout.shop_comment_image_item_layout);
            setOnRecyclerViewItemBindView(this);
        }

        public void initView(QyRecyclerView recyclerView, List<String> imageData) {
            recyclerView.setAdapter(this);
            setData(imageData);
        }
        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, String path, int position) {
            holder.setSize(R.id.item_iamge, QyDisplayUtil.dp2px(CommentActivity.this,100),3,1,1);
            holder.setImage(R.id.item_iamge, Api. HOST+ path);
            holder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives full URLs for every image in this adapter, not only the
                    // tapped one, plus the tapped position as the start. Example: paths a, b and c
                    // with the second tapped give HOST+a, HOST+b and HOST+c, starting at index 1.
                    List<String> imageList =new ArrayList<>();
                    List<String> data = getData();
                    for (String imgPath:data){
                        imageList.add(Api. HOST+imgPath);
                    }
                    ShowImageActivity.Show(CommentActivity.this, imageList, position);
                }
            });
        }
    }
}
