/*
 * Shows one goods item, loaded by the id in the launching intent, and lets the merchant edit it,
 * put it on or take it off the shelf, or delete it. getGoodsDetails fetches the item, and
 * setViewData fills the banner, price, sales, stock, specification options and an HTML detail page
 * built from JSON text and image blocks. Each edit screen is started for a result, and the item is
 * fetched again when that screen returns its own request code. goodsInfo, topBannerList,
 * imageTxtEntityList and content are rebuilt on each load and read later by the click handlers.
 * Tapping a banner video entry replaces the banner with an inline player, and OrientationUtils
 * handles fullscreen.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.activity.ShowImageActivity;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.QyScreenUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.util.ViewSizeUtil;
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
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.GoodsBannerEntity;
import com.obnoria.fantuanstore.entity.GoodsDetailsEntity;
import com.obnoria.fantuanstore.entity.ImageTxtEntity;
import com.obnoria.fantuanstore.entity.SpeEntity;
import com.obnoria.fantuanstore.entity.SpecificationsEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.util.WebViewUtil;
import com.obnoria.fantuanstore.view.DeleteTextView;
import com.obnoria.fantuanstore.view.GoodsDetailsVideo;
import com.obnoria.fantuanstore.view.LollipopFixedWebView;
import com.obnoria.fantuanstore.view.SpecificationsView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//商品详情
public class SingleGoodsActivity extends QyBaseActivity implements View.OnClickListener, WebViewUtil.WebViewCallBackLisener {
    private XBanner top_banner;
    private RelativeLayout re_edit, re_video_title;
    private RelativeLayout re_title_bar, re_base_edit, re_txt_img_edit, re_specifications;
    private RelativeLayout re_banner;
    private LinearLayout ll_content;
    private TextView tv_del, tv_title, tv_price, tv_sale, tv_count, tv_lower_shelf;
    private LinearLayout ll_spe;
    private DeleteTextView del_price;
    private TextView tv_goods_name;
    private SpecificationsView specifications;

    private ImageView image_icon, close_video;
    private ImageView im_back, im_edit;
    private LinearLayout ll_bottom;
    private LollipopFixedWebView web_view;
    private GoodsDetailsVideo video_play;
    /**
     * Rotates the activity for the player. It is created in setVideoPlay, used by the fullscreen
     * button, close_video and onBackPressed to leave landscape, and its listener is released in
     * onDestroy.
     */
    private OrientationUtils orientationUtils;

    private GoodsBannerAdapter bannerAdapter;

    /**
     * Last item loaded successfully, set only by setViewData. The shelf toggle, base-info edit and
     * specification edit read it, so they rely on at least one load having succeeded.
     */
    private GoodsDetailsEntity.DataBean goodsInfo;

    /**
     * Copies of the detail blocks with image paths made absolute. They are rebuilt on every load
     * and passed to the detail editor.
     */
    private List<ImageTxtEntity> imageTxtEntityList = new ArrayList<>();
    /**
     * id comes from the intent extra "id" and is the key for every request and edit screen.
     * content is the HTML last given to the WebView; callBack scans it to find the order of the
     * images.
     */
    private String id, content;
    private NetWorkManager mNetWorkManager;
    /**
     * Banner entries in display order. When the item has a video, the video entry is first and one
     * entry per image follows. The banner, the image viewer and the image edit screen all read
     * this list.
     */
    private List<GoodsBannerEntity> topBannerList = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_single_goods;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        specifications = findViewById(R.id.specifications);
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);

        im_back = findViewById(R.id.im_back);
        im_edit = findViewById(R.id.im_edit);
        tv_title = findViewById(R.id.tv_title);
        top_banner = findViewById(R.id.top_banner);
        re_specifications = findViewById(R.id.re_specifications);
        re_base_edit = findViewById(R.id.re_base_edit);
        tv_del = findViewById(R.id.tv_del);
        ll_spe = findViewById(R.id.ll_spe);
        web_view = findViewById(R.id.web_view);
        re_edit = findViewById(R.id.re_edit);
        tv_lower_shelf = findViewById(R.id.tv_lower_shelf);
        re_txt_img_edit = findViewById(R.id.re_txt_img_edit);
        tv_price = findViewById(R.id.tv_price);
        del_price = findViewById(R.id.del_price);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_sale = findViewById(R.id.tv_sale);
        tv_count = findViewById(R.id.tv_count);

        bannerAdapter = new GoodsBannerAdapter(this);
        top_banner.loadImage(bannerAdapter);

        setStateBarTranslucent(re_title_bar, true);

        // Registering this activity as the listener sends image taps inside the page to callBack.
        WebViewUtil.initView(web_view, this);
        mNetWorkManager = NetWorkManager.getInstance(this);
        id = getIntent().getStringExtra("id");

        re_banner = findViewById(R.id.re_banner);
        re_video_title = findViewById(R.id.re_video_title);
        video_play = findViewById(R.id.video_play);
        ll_bottom = findViewById(R.id.ll_bottom);
        image_icon = findViewById(R.id.image_icon);
        close_video = findViewById(R.id.close_video);
        ll_content = findViewById(R.id.ll_content);
        setVideoPlay();
    }

    /**
     * Configures the inline player once. The option list is set on the shared GSYVideoManager
     * instance, not on this view, so it applies through that manager. The back button and title
     * are hidden, and the fullscreen button rotates the activity through orientationUtils.
     */
    private void setVideoPlay() {
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(4, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(list);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        video_play.getBackButton().setVisibility(View.GONE);
        video_play.setBackgroundColor(Color.BLACK);
        video_play.getTitleTextView().setVisibility(View.GONE);
        orientationUtils = new OrientationUtils(this, video_play);
        video_play.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        //设置禁止手动拖起
        video_play.setIsTouchWiget(false);
    }

    /**
     * Shows the player in the banner's place. The banner becomes INVISIBLE rather than GONE, so it
     * keeps its layout space, and its auto play stops so it does not keep scrolling underneath.
     * The edit bar is hidden and the video title bar is shown. A cover image is loaded only when a
     * URL is given.
     */
    private void play(String imageUrl, String path) {
        top_banner.setVisibility(View.INVISIBLE);
        top_banner.stopAutoPlay();
        video_play.setVisibility(View.VISIBLE);
        video_play.setUp(path, true, "");
        re_video_title.setVisibility(View.VISIBLE);
        re_edit.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(imageUrl)) {
            video_play.loadCoverImage(imageUrl, R.drawable.empty_drawable);
        }
        video_play.startPlayLogic();
        Log.v("map", "视频播放=" + path);
    }

    /**
     * Reverses play: the banner and its auto play come back, the player and title bar are hidden,
     * the edit bar is shown again, and the current player is released.
     */
    private void stop() {
        top_banner.setVisibility(View.VISIBLE);
        top_banner.startAutoPlay();
        video_play.setVisibility(View.INVISIBLE);
        re_video_title.setVisibility(View.INVISIBLE);
        re_edit.setVisibility(View.VISIBLE);
        video_play.getCurrentPlayer().release();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getGoodsDetails();
    }

    /**
     * The request runs on the io scheduler and its results arrive on the main thread. A loading
     * state is shown on subscribe. Status 200 shows the content and fills the views; any other
     * status shows the error state and the server's message. A transport failure shows the network
     * error state, and onRetry calls this method again from there.
     */
    private void getGoodsDetails() {
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .getGoodsDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsDetailsEntity entity) {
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
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Null data returns at once and leaves the screen as it was. The specification options are
     * replaced only when isSpe is 1 and the spec JSON is non-empty; with isSpe 1 and empty JSON
     * the row is shown without new data.
     */
    private void setViewData(GoodsDetailsEntity.DataBean data) {
        if (data == null)
            return;
        if (data.getIsSpe() == 1) {
            ll_spe.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getSpeJson())) {
                SpeEntity[] speEntities = GsonUtil.fromJson(data.getSpeJson(), SpeEntity[].class);
                specifications.setData(createSpe(speEntities));
            }
        } else {
            ll_spe.setVisibility(View.GONE);
        }
        // State 1 is treated as on the shelf. The label offers the opposite action, and onClick
        // sends "0" when the state is 1 and "1" otherwise.
        if (data.getState() == 1) {
            tv_lower_shelf.setText("下架");
        } else {
            tv_lower_shelf.setText("上架");
        }
        goodsInfo = data;
        // Both lists are cleared before they are rebuilt, so fetching again after an edit does not
        // add duplicate entries.
        topBannerList.clear();
        imageTxtEntityList.clear();
        tv_title.setText(goodsInfo.getName());

        //视频和头部banner
        if (!TextUtils.isEmpty(goodsInfo.getImages())) {
            String[] imgAry;
            //判断banner是否多张
            if (goodsInfo.getImages().contains(",")) {
                // String.split drops trailing empty strings, so "a.jpg,b.jpg," gives two entries.
                imgAry = goodsInfo.getImages().split(",");
            } else {
                imgAry = new String[1];
                imgAry[0] = goodsInfo.getImages();
            }

            // With images "a.jpg,b.jpg" and a video, the video entry is added just before a.jpg at
            // i == 0, which gives [video, a.jpg, b.jpg]. The video entry uses videoImg as both its
            // path and its cover. With a video and no images, the else-if branch makes the video
            // the only entry. With neither, setBannerData is not called and the banner keeps its
            // earlier data.
            for (int i = 0; i < imgAry.length; i++) {
                if (i == 0 && !TextUtils.isEmpty(goodsInfo.getVideo())) {
                    topBannerList.add(new GoodsBannerEntity(goodsInfo.getVideoImg(), "video", goodsInfo.getVideoImg(), goodsInfo.getVideo()));
                }
                topBannerList.add(new GoodsBannerEntity(imgAry[i], "image"));
            }
            top_banner.setBannerData(R.layout.goods_banner_item_layout, topBannerList);
        } else if (!TextUtils.isEmpty(goodsInfo.getVideo())) {
            topBannerList.add(new GoodsBannerEntity(goodsInfo.getVideoImg(), "video", goodsInfo.getVideoImg(), goodsInfo.getVideo()));
            top_banner.setBannerData(R.layout.goods_banner_item_layout, topBannerList);
        }

        // Prices are shown with two decimals, so 12.5 becomes "12.50". String.format without a
        // Locale uses the device default, so the decimal separator follows the device's locale.
        tv_price.setText(String.format("%.2f", Float.valueOf(goodsInfo.getAppPrice())));
        del_price.setText(String.format("%.2f", Float.valueOf(goodsInfo.getOriginalPrice())));
        tv_goods_name.setText(goodsInfo.getName());
        tv_sale.setText("销量 " + goodsInfo.getSales());
        tv_count.setText("库存 " + goodsInfo.getStock());
        //图文详情
        if (!TextUtils.isEmpty(goodsInfo.getContent())) {
            ImageTxtEntity[] entities = GsonUtil.fromJson(goodsInfo.getContent(), ImageTxtEntity[].class);
            StringBuffer stringBuffer = new StringBuffer();
            for (ImageTxtEntity entity : entities) {
                ImageTxtEntity mEntity = new ImageTxtEntity();
                mEntity.setType(entity.getType());
                if (entity.getType().equals("images")) {
                    if (entity.getContent().contains("http://") || entity.getContent().contains("https://")) {
                        stringBuffer.append("<img src=\"" + quoteUrl(entity.getContent()) + "\"/>");
                        mEntity.setContent(entity.getContent());
                    } else {
                        stringBuffer.append("<img src=\"" + quoteUrl(Api.HOST + entity.getContent()) + "\"/>");
                        mEntity.setContent(Api.HOST + entity.getContent());
                    }
                } else if (entity.getType().equals("text")) {
                    stringBuffer.append("<p>" + TextUtils.htmlEncode(entity.getContent()) + "</p>");
                    mEntity.setContent(entity.getContent());
                }
                imageTxtEntityList.add(mEntity);
            }
            // content has to match the page that is shown, because callBack extracts the image
            // URLs from it again to find which image was tapped.
            content = stringBuffer.toString();
            WebViewUtil.InitData(web_view, content);
        } else {
            // No detail any more: the old one is cleared from the page and from content.
            content = "";
            WebViewUtil.InitData(web_view, content);
        }
    }

    /**
     * Percent-encodes the characters that could close the src attribute or open a tag, so a"b<c>
     * becomes a%22b%3Cc%3E. Null gives an empty string. Every other character, including &, passes
     * through unchanged.
     */
    private static String quoteUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.replace("\"", "%22").replace("<", "%3C").replace(">", "%3E");
    }

    @Override
    public void onResume() {
        // The player and the banner follow the activity's lifecycle: they resume here, pause in
        // onPause, and the player is released in onDestroy.
        video_play.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        top_banner.startAutoPlay();
    }

    @Override
    protected void onPause() {
        video_play.getCurrentPlayer().onVideoPause();
        super.onPause();
        top_banner.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        video_play.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        super.onDestroy();
    }

    /**
     * Turns the parsed spec groups into data for the view. Each group keeps its key, and each
     * value becomes an unselected option; for example, key "color" with ["red","blue"] becomes one
     * entry with two options, both false. An empty array gives an empty list.
     */
    private List<SpecificationsEntity> createSpe(SpeEntity[] entities) {
        List<SpecificationsEntity> entityList = new ArrayList<>();
        for (int i = 0; i < entities.length; i++) {
            SpecificationsEntity entity = new SpecificationsEntity();
            entity.setSpecificationKeyName(entities[i].getKey());
            List<SpecificationsEntity.SpecificationsValue> list = new ArrayList<>();
            for (int j = 0; j < entities[i].getValue().size(); j++) {
                list.add(new SpecificationsEntity.SpecificationsValue(entities[i].getValue().get(j), false));
            }
            entity.setChildList(list);
            entityList.add(entity);
        }
        return entityList;
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        im_edit.setOnClickListener(this);
        re_base_edit.setOnClickListener(this);
        tv_lower_shelf.setOnClickListener(this);
        re_txt_img_edit.setOnClickListener(this);
        re_specifications.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        close_video.setOnClickListener(this);
        // Runs before each draw until re_banner has a measured height. It then resizes the banner
        // through ViewSizeUtil and moves re_edit and re_video_title down by the status bar height
        // so they sit below the translucent status bar. Finally it removes itself, so this layout
        // work happens once.
        re_banner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (re_banner.getMeasuredHeight() > 0) {
                    //获取宽高后 我就设置banner高度
                    ViewSizeUtil.setViewHeight(SingleGoodsActivity.this, re_banner, 0, 1, 1, 1);
                    re_banner.requestLayout();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) re_edit.getLayoutParams();
                    params.topMargin = QyScreenUtil.getStatusBarHeight(SingleGoodsActivity.this);

                    re_video_title.setPadding(0, QyScreenUtil.getStatusBarHeight(SingleGoodsActivity.this), 0, 0);
                    //移除相关监听
                    re_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });

        // A video entry plays with Api.HOST prepended to its cover and video paths. An image entry
        // opens the viewer over every image in the banner; the video is not in that list.
        top_banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                GoodsBannerEntity entity = (GoodsBannerEntity) model;
                if (entity.getType().equals("video")) {
                    //播放视频
                    play(Api.HOST + entity.getCovePath(), Api.HOST + entity.getVideoPath());
                } else {
                    // For example, tapping b at banner position 2 in [video, a, b] opens image 1.
                    // Without a video the two lists have the same size and the positions match.
                    final List<String> imageList = new ArrayList<>();
                    for (GoodsBannerEntity item : topBannerList) {
                        if (!item.getType().equals("video")) {
                            imageList.add(Api.HOST + item.getPath());
                        }
                    }
                    //含视频时第一项是视频，图片位置需减一
                    if (imageList.size() == topBannerList.size()) {
                        ShowImageActivity.Show(SingleGoodsActivity.this, imageList, position);
                    } else {
                        ShowImageActivity.Show(SingleGoodsActivity.this, imageList, position - 1);
                    }
                }
            }
        });
    }

    /**
     * Each edit case opens a screen for a result with its own request code: 122 for images, 145
     * for base info, 124 for the detail, 144 for specifications. The callback fetches again only
     * when the result code equals that same number, so any other result leaves the screen as it
     * was.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.close_video:
                // In landscape the activity is rotated back to portrait first. The shared manager
                // is stopped only while it is playing, and then stop() releases the player and
                // restores the banner.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientationUtils.resolveByClick();
                }
                if (video_play.getCurrentPlayer().getGSYVideoManager().isPlaying()) {
                    video_play.getCurrentPlayer().getGSYVideoManager().stop();
                }
                stop();
                break;
            case R.id.im_edit:
                //修改商品图片
                List<String> imageList = new ArrayList<>();
                String videoPath = null, covePath = null;
                // Splits the banner back into one video URL with its cover and a list of image
                // URLs, all with Api.HOST prepended. With no video entry, videoPath and covePath
                // stay null and are passed on as null.
                for (int i = 0; i < topBannerList.size(); i++) {
                    if (topBannerList.get(i).getType().equals("video")) {
                        videoPath = Api.HOST + topBannerList.get(i).getVideoPath();
                        covePath = Api.HOST + topBannerList.get(i).getCovePath();
                    } else {
                        imageList.add(Api.HOST + topBannerList.get(i).getPath());
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("type", "修改商品");
                bundle.putSerializable("imageList", (Serializable) imageList);
                bundle.putString("video", videoPath);
                bundle.putString("videoCove", covePath);
                mystartActivityForResult(PropagandaFileActivity.class, bundle, 122,
                        new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if (requestCode == 122 && resultCode == 122) {
                                    getGoodsDetails();
                                }
                            }
                        });
                break;
            case R.id.re_base_edit:
                //修改商品基础信息
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isAddGoods", false);
                bundle1.putSerializable("goodsInfo", goodsInfo);
                bundle1.putString("id", id);
                mystartActivityForResult(SingleBaseGoodsActivity.class, bundle1, 145,
                        new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if (requestCode == 145 && resultCode == 145) {
                                    getGoodsDetails();
                                }
                            }
                        });
                break;
            case R.id.tv_lower_shelf:
                //下架上架商品
                if (goodsInfo.getState() == 1) {
                    // An item with activity state 1 cannot be taken off the shelf; that dialog's
                    // callback does nothing. Otherwise, confirming the dialog sends "0".
                    if (goodsInfo.getActivityState() == 1) {
                        WarningDialog.Show(this, "系统提示", "该商品正在参与活动，不能进行下架!", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {

                            }
                        });
                        //商品下架
                    } else {
                        WarningDialog.Show(this, "系统提示", "是否下架该商品？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                spuUpdateDo("0");
                            }
                        });
                    }
                } else {
                    // When isSpe is 1, putting the item on the shelf requires specification JSON;
                    // if it is empty, a toast is shown and the method returns. Otherwise "1" is
                    // sent without a confirmation dialog.
                    if (goodsInfo.getIsSpe() == 1) {
                        if (TextUtils.isEmpty(goodsInfo.getSpeJson())) {
                            ToastUtils.showToast("请先完善该商品的规格", Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    spuUpdateDo("1");
                }
                break;
            case R.id.re_txt_img_edit:
                //编辑图文详情
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", "商品详情");
                bundle2.putString("type", "修改商品");
                // The editor receives absolute image URLs, not the paths stored on the server.
                bundle2.putSerializable("content", (Serializable) imageTxtEntityList);
                bundle2.putString("id", id);
                mystartActivityForResult(TxtImageEditActivity.class, bundle2, 124,
                        new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if (requestCode == 124 && resultCode == 124) {
                                    getGoodsDetails();
                                }
                            }
                        });
                break;
            case R.id.re_specifications:
                //编辑规格
                Bundle s_bundle = new Bundle();
                s_bundle.putString("id", id);
                // The raw spec JSON string is passed on, not the parsed options.
                s_bundle.putString("speList", goodsInfo.getSpeJson());
                s_bundle.putBoolean("isAddGoods", false);
                mystartActivityForResult(SpecificationListActivity.class, s_bundle, 144,
                        new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if (requestCode == 144 && resultCode == 144) {
                                    getGoodsDetails();
                                }
                            }
                        });
                break;
            case R.id.tv_del:
                //删除商品
                delGoods();
                break;
        }
    }

    /**
     * Compares the tapped URL with the URLs extracted from content, in page order. If none of them
     * is equal, the position stays 0 and the viewer opens at the first image. For example, tapping
     * the second of three images opens position 1.
     */
    @Override
    public void callBack(String imgUrl) {
        final List<String> imgList = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        //当前图片所在位置
        int pisition = 0;
        for (int i = 0; i < imgList.size(); i++) {
            if (imgList.get(i).equals(imgUrl)) {
                pisition = i;
                break;
            }
        }
        ShowImageActivity.Show(SingleGoodsActivity.this, imgList, pisition);
    }

    /**
     * Sends the new shelf state for id, "0" to take the item off and "1" to put it on. A submit
     * state is shown on subscribe. onNext ends it with true only for status 200 and shows the
     * server message otherwise, while onError ends it with false and the network tip. The listener
     * given to showSubmit fetches the item again on success, so the label and state are updated.
     */
    private void spuUpdateDo(String stateCode) {
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .spuUpdateDo(id, stateCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                //提交成功后刷新商品详情
                                if (isSuccess) {
                                    getGoodsDetails();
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

    /**
     * Deletes the item using the same submit pattern as spuUpdateDo. On success it does not fetch
     * again; it posts an EventBus message for the goods list and leaves through onBackPressed.
     */
    private void delGoods() {
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .delGoods(id, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                //提交成功后通知刷新商品列表并返回
                                if (isSuccess) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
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

    /**
     * The retry action in the error state runs the fetch again.
     */
    @Override
    public void onRetry() {
        getGoodsDetails();
    }

    /**
     * Android calls this only when the activity handles orientation changes itself. In landscape,
     * the content, bottom bar, back button and icon are hidden only while the player is visible,
     * which gives the video the whole screen. Portrait always shows them again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //竖屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ll_content.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            im_back.setVisibility(View.VISIBLE);
            image_icon.setVisibility(View.VISIBLE);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (video_play.getVisibility() == View.VISIBLE) {
                //横屏
                ll_content.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                im_back.setVisibility(View.GONE);
                image_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In landscape, back rotates the activity to portrait through orientationUtils instead of
     * leaving, so leaving takes a second back press. The success path of delGoods also goes
     * through here.
     */
    @Override
    public void onBackPressed() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationUtils.resolveByClick();
        } else {
            super.onBackPressed();
        }
    }
}
