/*
 * Shows one set-meal product's details and lets its owner edit, list or unlist, promote or delete
 * it. initView binds the views and sets up the video player, and initData requests the details by
 * the "id" extra. setViewData then fills the banner, prices, tags, item and notice lists, and the
 * HTML body, and it stores goodsInfo, isEdit, the activity counts and the HTML for later clicks.
 * Each editing screen is started for a result, and a matching result code reloads the details.
 * Taps on video banner entries play that video over the banner, and close_video returns to the
 * banner.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.QyScreenUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.util.ViewSizeUtil;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.stx.xhb.xbanner.XBanner;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.adapter.GoodsBannerAdapter;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EditContentEntity;
import com.obnoria.fantuanstore.entity.EditNoticeEntity;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.GoodsBannerEntity;
import com.obnoria.fantuanstore.entity.GoodsDetailsEntity;
import com.obnoria.fantuanstore.entity.ImageTxtEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.util.WebViewUtil;
import com.obnoria.fantuanstore.view.DeleteTextView;
import com.obnoria.fantuanstore.view.GoodsDetailsVideo;
import com.obnoria.fantuanstore.view.LollipopFixedWebView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 套餐商品详情页
 */
public class SetmealGoodsActivity extends QyBaseActivity implements WebViewUtil.WebViewCallBackLisener, View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private ImageView im_edit;
    private TextView tv_goods_flag;
    private TextView tv_del;
    private XBanner top_banner;
    private RelativeLayout re_banner;
    private RelativeLayout re_edit;
    private RelativeLayout re_video_title;
    private GoodsDetailsVideo video_play;
    private ImageView close_video;
    /**
     * Holds the last loaded details. It stays null until the first successful load, and the shelf
     * toggle and base-info editor both read it.
     */
    private GoodsDetailsEntity.DataBean goodsInfo;
    private LinearLayout ll_bottom;
    private ImageView image_icon;
    private GoodsBannerAdapter bannerAdapter;
    /**
     * Banner entries in display order. When the product has a video, its entry is always first,
     * and the image-index arithmetic in the banner click and edit handlers relies on this.
     */
    private List<GoodsBannerEntity> topBannerList = new ArrayList<>();
    /**
     * Product id taken from the launching intent. It is sent with every request and passed to
     * every editing screen.
     */
    private String id;
    private NetWorkManager mNetWorkManager;
    private TextView tv_lower_shelf;
    private LinearLayout ll_content;
    private QyRecyclerView instructions;
    private LollipopFixedWebView web_view;
    private List<ImageTxtEntity> imageTxtEntityList = new ArrayList<>();
    /**
     * Instruction lines wrapped as EditNoticeEntity. They are rebuilt on each load and sent to the
     * text editor as a Serializable list.
     */
    private List<EditNoticeEntity> mNoticeList;
    /**
     * Set-meal content items parsed from the details JSON. Arrays.asList gives a fixed-size list
     * that is replaced on each load, not refilled.
     */
    private List<EditContentEntity> mContentList;
    private QyRecyclerView details;
    private QyRecyclerviewAdapter<EditContentEntity> adapter_details;
    private QyRecyclerviewAdapter<EditNoticeEntity> adapter_instructions;
    /**
     * Set by setViewData from the audit fields. It gates the three edit entry points; it defaults
     * to false, so editing is refused until the details load.
     */
    private boolean isEdit;
    /**
     * Compared with activityNum before the apply-activity screen opens; both are refreshed on each
     * load.
     */
    private int sysActivityNum;
    private int activityNum;
    /**
     * HTML built from the rich-text JSON. The WebView renders it, and callBack extracts image URLs
     * from it, so it stays null when the product has no rich content.
     */
    private String content;
    private RelativeLayout re_txt_img_edit;
    private DeleteTextView del_price;
    private TextView tv_price;
    private TextView tv_count;
    private TextView tv_sale;
    private RelativeLayout re_apply_active;
    private RelativeLayout re_base_edit;
    /**
     * Handles rotation for full-screen video. Back, close and the full-screen button all toggle
     * orientation through it.
     */
    private OrientationUtils orientationUtils;
    private TextView tv_goods_name;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setmeal_goods;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        // Makes the status bar translucent over the title bar. The pre-draw listener in
        // addListener later pushes re_edit and re_video_title down by the status-bar height to
        // match.
        setStateBarTranslucent(re_title_bar, true);
        im_back = findViewById(R.id.im_back);
        im_edit = findViewById(R.id.im_edit);
        tv_goods_flag = findViewById(R.id.tv_goods_flag);
        tv_del = findViewById(R.id.tv_del);
        top_banner = findViewById(R.id.top_banner);
        re_banner = findViewById(R.id.re_banner);
        tv_sale = findViewById(R.id.tv_sale);
        re_txt_img_edit = findViewById(R.id.re_txt_img_edit);
        del_price = findViewById(R.id.del_price);
        re_edit = findViewById(R.id.re_edit);
        tv_count = findViewById(R.id.tv_count);
        web_view = findViewById(R.id.web_view);
        re_apply_active = findViewById(R.id.re_apply_active);
        re_base_edit = findViewById(R.id.re_base_edit);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_lower_shelf = findViewById(R.id.tv_lower_shelf);
        // Registers this activity as the WebView callback, so a tap on an image in the rich text
        // reaches callBack(String).
        WebViewUtil.initView(web_view, this);
        bannerAdapter = new GoodsBannerAdapter(this);
        // The banner renders each entry through GoodsBannerAdapter. setBannerData later only
        // supplies the list and the item layout.
        top_banner.loadImage(bannerAdapter);
        mNetWorkManager = NetWorkManager.getInstance(this);
        Intent intent = getIntent();
        // May be null if the launcher omitted the extra. It is then passed as-is to the details
        // request.
        id = intent.getStringExtra("id");
        tv_price = findViewById(R.id.tv_price);
        re_video_title = findViewById(R.id.re_video_title);
        video_play = findViewById(R.id.video_play);
        ll_bottom = findViewById(R.id.ll_bottom);
        image_icon = findViewById(R.id.image_icon);
        close_video = findViewById(R.id.close_video);
        ll_content = findViewById(R.id.ll_content);
        instructions = findViewById(R.id.instructions);
        details = findViewById(R.id.details);
        // Both adapters start empty. They receive data from setViewData, and their row binders are
        // attached in addListener.
        adapter_details = new QyRecyclerviewAdapter<>(SetmealGoodsActivity.this, R.layout.goods_details_item_layout);
        adapter_instructions = new QyRecyclerviewAdapter<>(SetmealGoodsActivity.this, R.layout.goods_instructions_item_layout);
        details.setAdapter(adapter_details);
        instructions.setAdapter(adapter_instructions);
        // Called after video_play is found, because setVideoPlay dereferences it immediately.
        setVideoPlay();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The lists are created before the first request, because setViewData calls
        // mNoticeList.clear() and would fail on null.
        mContentList = new ArrayList<>();
        mNoticeList = new ArrayList<>();
        getGoodsDetails();
    }


    private void setVideoPlay() {
        // Sets an option on the shared GSYVideoManager singleton. It therefore affects that
        // manager as a whole, not only this view.
        VideoOptionModel videoOptionModel = new VideoOptionModel(4, "enable-accurate-seek", 1);
        List<VideoOptionModel> videoOptionModels = new ArrayList<>();
        videoOptionModels.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(videoOptionModels);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        // Back and title controls of the player are hidden, so the page's own re_video_title bar
        // and close_video button serve instead.
        video_play.getBackButton().setVisibility(View.GONE);

        video_play.setBackgroundColor(Color.BLACK);
        video_play.getTitleTextView().setVisibility(View.GONE);
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, video_play);
        // Replaces the player's full-screen action with OrientationUtils.resolveByClick, which
        // rotates the activity rather than opening a separate full-screen window.
        video_play.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });

        //关闭触摸手势
        video_play.setIsTouchWiget(false);
    }

    /**
     * 播放视频
     */
    private void play(String cove, String video) {
        // The banner is hidden with INVISIBLE rather than GONE, so it keeps its size and the
        // player overlays the same area. Auto-play is stopped so slides do not change behind the
        // video.
        top_banner.setVisibility(View.INVISIBLE);
        top_banner.stopAutoPlay();
        video_play.setVisibility(View.VISIBLE);
        // Sets the URL with an empty title; the title view was hidden in setVideoPlay.
        video_play.setUp(video, true, "");
        re_video_title.setVisibility(View.VISIBLE);
        re_edit.setVisibility(View.INVISIBLE);
        // The cover is loaded only when a path was given; a video without a cover comes as null.
        if (!TextUtils.isEmpty(cove)) {
            video_play.loadCoverImage(cove, R.drawable.empty_drawable);
        }
        // Starts playback once the URL and optional cover are set. Calling it before setUp would
        // have nothing to play.
        video_play.startPlayLogic();
    }

    /**
     * 停止视频
     */
    private void stop() {
        // Reverses play(): the banner and its auto-play come back and the video controls are
        // hidden.
        top_banner.setVisibility(View.VISIBLE);
        top_banner.startAutoPlay();
        video_play.setVisibility(View.INVISIBLE);
        re_video_title.setVisibility(View.INVISIBLE);
        re_edit.setVisibility(View.VISIBLE);
        // Releases the current player, so a later banner tap must go through play() again and set
        // the URL anew.
        video_play.getCurrentPlayer().release();
    }

    /**
     * 获取商品详情
     */
    private void getGoodsDetails() {
        // Loads the details on the IO scheduler and delivers them on the main thread. It is used
        // for the first load, for retry, and after every successful edit or shelf change.
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .getGoodsDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Switches the page to its loading state before the request is sent.
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsDetailsEntity entity) {
                        // Only status 200 fills the page. Any other status shows the error state
                        // plus the server's message, and a transport failure goes to onError
                        // instead.
                        if (entity.getStatus() == 200) {
                            showContent();
                            setViewData(entity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the network-error state; from there onRetry issues the same
                        // request again.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 设置页面数据
     *
     * @param data
     */
    private void setViewData(GoodsDetailsEntity.DataBean data) {
        // A successful response without data leaves the page as it was.
        if (data == null) {
            return;
        }
        // Editing is blocked when auditState is 1 (listed) or when audit is 2. For example,
        // auditState 0 with audit 2 gives false, and auditState 0 with audit 0 or 1 gives true.
        if (data.getAuditState() == 1) {
            //上架状态不允许编辑
            isEdit = false;
        } else {
            if (data.getAudit() == 1) {
                isEdit = true;
            } else if (data.getAudit() == 2) {
                isEdit = false;
            } else {
                isEdit = true;
            }
        }
        goodsInfo = data;
        // Both lists are cleared because a reload after an edit must not append to the previous
        // banner and text entries.
        topBannerList.clear();
        imageTxtEntityList.clear();
        sysActivityNum = data.getSysActivityNum();
        activityNum = data.getActivityNum();
        //商品内容
        EditContentEntity[] content_arr = GsonUtil.fromJson(data.getDetails(), EditContentEntity[].class);
        mContentList = Arrays.asList(content_arr);
        //商品说明
        String[] instructions_arr = GsonUtil.fromJson(data.getInstructions(), String[].class);
        // Cleared in place, because mNoticeList is the same list already given to
        // adapter_instructions.
        mNoticeList.clear();
        for (String s : instructions_arr) {
            mNoticeList.add(new EditNoticeEntity(s));
        }
        adapter_details.setData(mContentList);
        adapter_instructions.setData(mNoticeList);
        // The label names the action, not the state: a listed product (auditState 1) shows 下架, and
        // any other state shows 上架. This matches the branch in the tv_lower_shelf click.
        if (data.getAuditState() == 1) {
            tv_lower_shelf.setText("下架");
        } else {
            tv_lower_shelf.setText("上架");
        }
        String[] imags_arr;
        // Images are a comma-separated string. For example, "a.jpg,b.jpg" with a video gives
        // [video, a.jpg, b.jpg], and without a video gives [a.jpg, b.jpg].
        if (!TextUtils.isEmpty(data.getImages())) {
            if (data.getImages().contains(",")) {
                imags_arr = data.getImages().split(",");
            } else {
                imags_arr = new String[]{data.getImages()};
            }
            for (int i = 0; i < imags_arr.length; i++) {
                // The video entry is inserted just before the first image, so it occupies banner
                // position 0.
                if (i == 0 && !TextUtils.isEmpty(data.getVideo())) {
                    topBannerList.add(new GoodsBannerEntity(data.getVideoImg(), "video", data.getVideoImg(), data.getVideo()));
                }
                topBannerList.add(new GoodsBannerEntity(imags_arr[i], "image"));
            }
            top_banner.setBannerData(R.layout.goods_banner_item_layout, topBannerList);
        } else if (!TextUtils.isEmpty(data.getVideo())) {
            //仅有视频
            topBannerList.add(new GoodsBannerEntity(data.getVideoImg(), "video", data.getVideoImg(), data.getVideo()));
            // With no images but a video, the banner holds the single video entry. With neither,
            // setBannerData is never called and any earlier banner data stays.
            top_banner.setBannerData(R.layout.goods_banner_item_layout, topBannerList);
        }
        // Both prices must be numeric strings, or Float.valueOf throws. For example, "12.5" is
        // shown as 12.50.
        tv_price.setText(String.format("%.2f", Float.valueOf(data.getAppPrice())));
        del_price.setText(String.format("%.2f", Float.valueOf(data.getOriginalPrice())));
        tv_goods_name.setText(data.getName());
        // Multiple tags are shown joined by a bar; for example, "hot,new" becomes "hot | new". An
        // empty tag leaves the previous text in place.
        if (!TextUtils.isEmpty(data.getTag())) {
            if (data.getTag().contains(",")) {
                tv_goods_flag.setText(data.getTag().replaceAll(",", " | "));
            } else {
                tv_goods_flag.setText(data.getTag());
            }
        }
        // Sales and stock are shown with their labels, so a value of 8 reads "销量 8".
        tv_sale.setText("销量 " + data.getRealSales());
        tv_count.setText("库存 " + data.getStock());
        //富文本内容
        if (!TextUtils.isEmpty(data.getContent())) {
            // The rich body is a JSON array of typed entries, and each entry becomes one HTML
            // element in order.
            ImageTxtEntity[] arr = GsonUtil.fromJson(data.getContent(), ImageTxtEntity[].class);
            StringBuffer buffer = new StringBuffer();
            for (ImageTxtEntity entity : arr) {
                ImageTxtEntity imageTxt = new ImageTxtEntity();
                imageTxt.setType(entity.getType());
                // Each entry's type must be non-null, because equals is called on it. Types other
                // than "images" and "text" add an entry with no content and no HTML.
                if (entity.getType().equals("images")) {
                    // Image paths that already hold a scheme are used as they are. Others get
                    // Api.HOST prepended; for example, a path "x.jpg" becomes Api.HOST followed by
                    // "x.jpg".
                    if (entity.getContent().contains("http://") || entity.getContent().contains("https://")) {
                        buffer.append("<img src=\"" + entity.getContent() + "\"/>");
                        imageTxt.setContent(entity.getContent());
                    } else {
                        buffer.append("<img src=\"" + Api.HOST + entity.getContent() + "\"/>");
                        imageTxt.setContent(Api.HOST + entity.getContent());
                    }
                } else if (entity.getType().equals("text")) {
                    // Text is inserted into the paragraph tag without escaping, so any markup in
                    // it is rendered by the WebView.
                    buffer.append("<p>" + entity.getContent() + "</p>");
                    imageTxt.setContent(entity.getContent());
                }
                // Each entry is added even when its type matched neither branch, so
                // imageTxtEntityList keeps the same length as the JSON array.
                imageTxtEntityList.add(imageTxt);
            }
            // The same HTML string drives the WebView and the image lookup in callBack, so both
            // see the same URLs.
            content = buffer.toString();
            WebViewUtil.InitData(web_view, content);
        }
    }

    @Override
    public void onResume() {
        // Resumes the video player and restarts banner auto-play, mirroring onPause.
        video_play.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        top_banner.startAutoPlay();
    }


    @Override
    protected void onDestroy() {
        // Releases the player before the activity is torn down. The orientation listener is freed
        // only if setVideoPlay created one.
        video_play.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Pauses playback and stops banner auto-play while the page is not visible.
        video_play.getCurrentPlayer().onVideoPause();
        super.onPause();
        top_banner.stopAutoPlay();
    }


    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        im_edit.setOnClickListener(this);
        tv_lower_shelf.setOnClickListener(this);
        re_base_edit.setOnClickListener(this);
        re_apply_active.setOnClickListener(this);
        re_txt_img_edit.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        close_video.setOnClickListener(this);
        // Runs before each draw until the banner has a measured height; it then resizes the
        // banner, offsets the overlays by the status-bar height, and unregisters itself.
        re_banner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A height of 0 means layout has not happened yet, so the listener waits for a
                // later pass.
                int bannerHeight = re_banner.getMeasuredHeight();
                if (bannerHeight > 0) {
                    ViewSizeUtil.setViewHeight(SetmealGoodsActivity.this, re_banner, 0, 1, 1, 1);
                    re_banner.requestLayout();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) re_edit.getLayoutParams();
                    layoutParams.topMargin = QyScreenUtil.getStatusBarHeight(SetmealGoodsActivity.this);
                    re_video_title.setPadding(0, QyScreenUtil.getStatusBarHeight(SetmealGoodsActivity.this), 0, 0);
                    // Removed only after the adjustment, so the sizing runs once per activity.
                    re_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw pass, so no frame is drawn until the
                // banner's new height is in effect.
                return false;
            }
        });
        // Video entries start inline playback. Image entries open the full-screen viewer on all
        // banner images except the video.
        top_banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                GoodsBannerEntity entity = (GoodsBannerEntity) model;
                // A video entry with an empty cover path passes null, so play() skips loading a
                // cover. Both paths get Api.HOST prepended.
                if (entity.getType().equals("video")) {
                    play(TextUtils.isEmpty(entity.getCovePath()) ? null : Api.HOST + entity.getCovePath(), Api.HOST + entity.getVideoPath());
                } else {
                    // Builds the viewer's list from image entries only, each with Api.HOST
                    // prepended.
                    List<String> list = new ArrayList<>();
                    for (GoodsBannerEntity e : topBannerList) {
                        if (!e.getType().equals("video")) {
                            list.add(Api.HOST + e.getPath());
                        }
                    }
                    // When no video entry exists, banner positions match list indexes. Otherwise
                    // the video is at position 0, so the index shifts by one: tapping position 2
                    // in [video, a, b] opens index 1, which is b.
                    if (list.size() == topBannerList.size()) {
                        ShowImageActivity.Show(SetmealGoodsActivity.this, list, position);
                    } else {
                        ShowImageActivity.Show(SetmealGoodsActivity.this, list, position - 1);
                    }
                }
            }
        });
        adapter_details.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<EditContentEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, EditContentEntity item, int position) {
                // Shows name and portion count, for example "Rice(2份)", then the price with a
                // currency sign, for example "￥12".
                qyRecyclerViewHolder.setText(R.id.name, String.format("%s(%s份)", item.getName(), item.getSpu()));
                qyRecyclerViewHolder.setText(R.id.price, String.format("￥%s", item.getPrice()));
            }
        });
        adapter_instructions.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<EditNoticeEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, EditNoticeEntity item, int position) {
                qyRecyclerViewHolder.setText(R.id.instructions, item.getNotice());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each edit screen is opened with its own request code and refreshes the details only when
        // the same code comes back as the result.
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_edit:
                // Shows a warning instead of opening the editor while editing is blocked; the
                // dialog callback does nothing.
                if (!isEdit) {
                    WarningDialog.Show(this, "系统提示", "该商品正在参与活动，或者待审核，不能进行编辑", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {

                        }
                    });
                    return;
                }
                // Splits the banner into image URLs and the video pair. Both stay null if no video
                // entry exists.
                String videoPath = null;
                String covePath = null;
                List<String> image_list = new ArrayList<>();
                for (int i = 0; i < topBannerList.size(); i++) {
                    if (topBannerList.get(i).getType().equals("video")) {
                        videoPath = Api.HOST + topBannerList.get(i).getVideoPath();
                        covePath = Api.HOST + topBannerList.get(i).getCovePath();
                    } else {
                        image_list.add(Api.HOST + topBannerList.get(i).getPath());
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("type", "修改商品");
                // The ArrayList is passed as Serializable so the media editor receives the current
                // images.
                bundle.putSerializable("imageList", (Serializable) image_list);
                bundle.putString("video", videoPath);
                bundle.putString("videoCove", covePath);
                // Request code 122 opens the media editor; a result code of 122 signals a change
                // and reloads the details.
                mystartActivityForResult(PropagandaFileActivity.class, bundle, 122, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 122 && resultCode == 122) {
                            //刷新详情
                            getGoodsDetails();
                        }
                    }
                });
                break;
            case R.id.re_apply_active:
                // Blocks new activity applications once activityNum is greater than
                // sysActivityNum. For example, 5 against a limit of 5 is still allowed, and 6 is
                // refused.
                if (activityNum > sysActivityNum) {
                    WarningDialog.Show(SetmealGoodsActivity.this, "系统提示", "活动商品已达上限，不可新增活动商品!", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {

                        }
                    });
                    return;
                }
                Bundle activeBundle = new Bundle();
                activeBundle.putString("id", id);
                // Request code 154 is for the activity application, and result 154 reloads the
                // details.
                mystartActivityForResult(ApplyActiveActivity.class, activeBundle, 154, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 154 && resultCode == 154) {
                            //刷新详情
                            getGoodsDetails();
                        }
                    }
                });
                break;
            case R.id.re_base_edit:
                if (!isEdit) {
                    WarningDialog.Show(this, "系统提示", "该商品正在参与活动，或者待审核，不能进行编辑", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {

                        }
                    });
                    return;
                }
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isAddGoods", false);
                // Passes the whole loaded DataBean, so the base-info editor starts from the
                // current values. Result code 123 triggers a reload.
                bundle2.putSerializable("goodsInfo", goodsInfo);
                bundle2.putString("id", id);
                mystartActivityForResult(SetmealBaseInfoActivity.class, bundle2, 123, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 123 && resultCode == 123) {
                            //刷新详情
                            getGoodsDetails();
                        }
                    }
                });
                break;
            case R.id.re_txt_img_edit:
                if (!isEdit) {
                    WarningDialog.Show(this, "系统提示", "该商品正在参与活动，或者待审核，不能进行编辑", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {

                        }
                    });
                    return;
                }
                Bundle txtBundle = new Bundle();
                txtBundle.putString("title", "商品详情");
                txtBundle.putString("type", "修改商品");
                // Passes the live content and notice lists. Result code 124 reloads them from the
                // server.
                txtBundle.putSerializable("content", (Serializable) mContentList);
                txtBundle.putSerializable("instructions", (Serializable) mNoticeList);
                txtBundle.putString("id", id);
                mystartActivityForResult(SetMealTxtEditActivity.class, txtBundle, 124, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 124 && resultCode == 124) {
                            //刷新详情
                            getGoodsDetails();
                        }
                    }
                });
                break;
            case R.id.tv_del:
                // Deletion runs only after the user confirms in the dialog.
                WarningDialog.Show(SetmealGoodsActivity.this, "系统提示", "是否删除该商品？", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        //删除
                        delGoods();
                    }
                });
                break;
            case R.id.tv_lower_shelf:
                // Reads goodsInfo, so this relies on a completed load. Unlisting asks for
                // confirmation first, while listing is sent at once.
                if (goodsInfo.getAuditState() == 1) {
                    //下架
                    WarningDialog.Show(SetmealGoodsActivity.this, "系统提示", "是否下架该商品？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            //下架
                            spuUpdateDo("0");

                        }
                    });
                } else {
                    //上架
                    spuUpdateDo("1");
                }
                break;
            case R.id.close_video:
                //先退出全屏
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Leaves landscape first, so the portrait layout hidden in
                    // onConfigurationChanged is restored before the player closes.
                    orientationUtils.resolveByClick();
                }
                // Stops the shared manager only while it is playing; stop() then releases the
                // player either way.
                if (video_play.getCurrentPlayer().getGSYVideoManager().isPlaying()) {
                    video_play.getCurrentPlayer().getGSYVideoManager().stop();
                }
                // Restores the banner and edit controls and releases the player.
                stop();
                break;
        }
    }

    /**
     * 商品上下架
     *
     * @param flag 上下架标识 1 上架 ，0下架
     */
    private void spuUpdateDo(String flag) {
        // Sends the shelf flag, "1" to list and "0" to unlist. closeSubmit is called with true
        // only when the status is 200.
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .spuUpdateDo(id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The listener given to showSubmit reloads the details on success, so the
                        // shelf label and isEdit reflect the new state.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    getGoodsDetails();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        // A non-200 status shows the server message and closes the submit state as
                        // failed, which skips the reload.
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure also closes the submit state as failed.
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除商品
     */
    private void delGoods() {
        // Requests deletion of this product id with the constant flag "1". The same submit pattern
        // as spuUpdateDo applies.
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .delGoods(id, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The success listener posts an EventBus refresh message for the list
                        // screen and then leaves through onBackPressed.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // The list screen can refresh through this event even though
                                    // no result intent carries the deletion.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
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


    @Override
    public void callBack(String imageUrl) {
        // Finds the tapped image's index among the URLs in the current HTML. If it is absent, the
        // viewer opens at index 0.
        List<String> imgUrlArr = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        // For example, URLs [u1, u2, u3] with u2 tapped give curPosition 1.
        int curPosition = 0;
        for (int i = 0; i < imgUrlArr.size(); i++) {
            if (imgUrlArr.get(i).equals(imageUrl)) {
                curPosition = i;
                break;
            }
        }
        // The viewer gets every image URL from the HTML, not only the tapped one, so the user can
        // swipe through all of them.
        ShowImageActivity.Show(SetmealGoodsActivity.this, imgUrlArr, curPosition);
    }

    @Override
    public void onRetry() {
        // Retry repeats the same details request used on first load.
        getGoodsDetails();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the surrounding content and controls are always shown again. In landscape
        // they are hidden only while the video is visible, so rotating without a video keeps the
        // full page.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ll_content.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            im_back.setVisibility(View.VISIBLE);
            image_icon.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //隐藏掉一些控件
            if (video_play.getVisibility() == View.VISIBLE) {
                // Hides the page around the player so the video fills the landscape screen.
                ll_content.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                im_back.setVisibility(View.GONE);
                image_icon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving, so the first press only
        // leaves full-screen video.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationUtils.resolveByClick();
        } else {
            // Sets result code 111 before finishing; delGoods also leaves through here, so
            // deletion returns 111 too.
            setResult(111);
            super.onBackPressed();
        }
    }
}
