/*
 * Shows a shop's basic info and lets the owner edit it: background image, discount, business
 * hours, notice, tags, and a rich-text description. A load fetches the base info and fills the
 * views. It turns the description JSON into HTML for the web view and into a list that is handed
 * to the description editor. Most edits come from a dialog, image picker or tag screen, and are
 * sent as a one-key map to updateShopBaseInfo. A successful submit posts a home-refresh event. A
 * background change uploads the file first and then submits the returned path in the same chain.
 */
package com.obnoria.fantuanstore.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.activity.ShowImageActivity;
import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.ImageSelectUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.GoodsTypeActivity;
import com.obnoria.fantuanstore.activity.goods.TxtImageEditActivity;
import com.obnoria.fantuanstore.adapter.ShopInfoTagAdapter;
import com.obnoria.fantuanstore.dialog.PricePopDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.ImageTxtEntity;
import com.obnoria.fantuanstore.entity.ShopBaseInfo;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.WebViewUtil;
import com.obnoria.fantuanstore.view.LollipopFixedWebView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

//店铺信息
public class BasicsShopInfoFragment extends QyBaseFragment implements WebViewUtil.WebViewCallBackLisener,
                                                                      View.OnClickListener {
    /**
     * Set in initView and used to create a HomeInterface for every request, so initView must run
     * before initPageData or any submit.
     */
    private NetWorkManager mNetWorkManager;

    private TagFlowLayout  tag_layout;
    private ShopInfoTagAdapter adapter;
    /**
     * The shop's tags plus, while there is room, the "+ 自定义" entry that works as an add button;
     * after any change the adapter must be told with notifyDataChanged.
     */
    private List<String>   tagList = new ArrayList<>();

    private LollipopFixedWebView web_view;
    private TextView             tv_edit;


    private ImageView im_shop_bg;
    private TextView  et_Discount;
    private TextView  et_notice;
    private TextView  et_time;

    private RelativeLayout root_view;

    /**
     * HTML built from the description in setViewData; the web view renders it and callBack parses
     * it again for image URLs; it is null when the shop has no description.
     */
    private String content;


    /**
     * Description entries with image paths made absolute; rebuilt on every load and passed to the
     * editor screen.
     */
    private List<ImageTxtEntity> imageTxtEntityList = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_basics_shop_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        tag_layout = contentView.findViewById(R.id.tag_layout);
        web_view = contentView.findViewById(R.id.web_view);
        tv_edit = contentView.findViewById(R.id.tv_edit);
        im_shop_bg = contentView.findViewById(R.id.im_shop_bg);
        et_Discount = contentView.findViewById(R.id.et_Discount);
        root_view = contentView.findViewById(R.id.root_view);
        et_notice = contentView.findViewById(R.id.et_notice);
        adapter = new ShopInfoTagAdapter(getActivity(), tagList);
        et_time = contentView.findViewById(R.id.et_time);
        tag_layout.setAdapter(adapter);
        // Passing this as the callback is what routes image taps in the page to callBack(String).
        WebViewUtil.initView(web_view, this);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        adapter.notifyDataChanged();

        //加载页面信息
        initPageData();
    }

    //加载页面数据
    private void initPageData() {
        // The request runs on the io thread and results arrive on the main thread. A status of 200
        // shows the content and fills the views. Any other status shows the error state with the
        // server's message. A network failure shows the network error state, from which onRetry
        // loads again.
        mNetWorkManager.retrofit.create(HomeInterface.class).homeShopBaseInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopBaseInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(ShopBaseInfo shopBaseInfo) {
                        if (shopBaseInfo.getStatus() == 200) {
                            showContent();
                            setViewData(shopBaseInfo.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(shopBaseInfo.getMsg(), Toast.LENGTH_LONG);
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
     * A null dataBean leaves only the "+ 自定义" entry in the tags; the other views keep whatever
     * they already showed.
     */
    private void setViewData(ShopBaseInfo.DataBean dataBean) {
        // Cleared first because this runs again after every reload (editor result, retry), and
        // entries would otherwise pile up.
        imageTxtEntityList.clear();
        if (dataBean == null) {
            tagList.clear();
            tagList.add("+ 自定义");
            adapter.notifyDataChanged();
            return;
        }
        tagList.clear();
        //设置店铺背景
        ImageLoad.showImage(getActivity(), im_shop_bg, Api.HOST + dataBean.getBackground());
        //店铺折扣
        et_Discount.setText(dataBean.getDiscount() + "");
        //营业时间
        et_time.setText(dataBean.getBusinessTime());
        //公告
        et_notice.setText(dataBean.getNotice());
        //商铺标签
        String tag = dataBean.getTag();
        // A tag string is split on commas, and the add entry follows only while there are fewer
        // than five tags. For example, "a,b,c" gives [a, b, c, + 自定义], while "a,b,c,d,e" gives
        // five tags and no add entry. A single tag "a" gives [a, + 自定义].
        if (!TextUtils.isEmpty(tag)) {
            if (tag.contains(",")) {
                tagList.addAll(Arrays.asList(tag.split(",")));
                if (tagList.size() < 5) {
                    tagList.add("+ 自定义");
                }
            } else {
                tagList.add(tag);
                tagList.add("+ 自定义");
            }
        } else {
            tagList.add("+ 自定义");
        }
        adapter.notifyDataChanged();

        //商铺详情
        String description = dataBean.getDescription();
        if (!TextUtils.isEmpty(description)) {
            ImageTxtEntity[] imageTxtEntities = GsonUtil.fromJson(description, ImageTxtEntity[]
                    .class);
            StringBuffer buffer = new StringBuffer();
            for (ImageTxtEntity imageTxtEntity : imageTxtEntities) {
                ImageTxtEntity imageTxtEntity1 = new ImageTxtEntity();
                imageTxtEntity1.setType(imageTxtEntity.getType());
                if (imageTxtEntity.getType().equals("images")) {
                    if (imageTxtEntity.getContent().contains("http://") || imageTxtEntity.getContent()
                            .contains("https://")) {
                        // attributeUrl turns double quotes into %22 so a URL cannot end the src
                        // attribute early.
                        buffer.append("<img src=\"" + attributeUrl(imageTxtEntity.getContent()) + "\"/>");
                        imageTxtEntity1.setContent(imageTxtEntity.getContent());
                    } else {
                        buffer.append("<img src=\"" + attributeUrl(Api.HOST + imageTxtEntity.getContent()) + "\"" +
                                "/>");
                        imageTxtEntity1.setContent(Api.HOST + imageTxtEntity.getContent());
                    }
                } else if (imageTxtEntity.getType().equals("text")) {
                    // htmlEncode escapes characters such as < and & so the text is shown literally
                    // and not read as markup.
                    buffer.append("<p>" + TextUtils.htmlEncode(imageTxtEntity.getContent()) + "</p>");
                    imageTxtEntity1.setContent(imageTxtEntity.getContent());
                }
                imageTxtEntityList.add(imageTxtEntity1);
            }
            content = buffer.toString();
            WebViewUtil.InitData(web_view, content);
        } else {
            // No description: the page from an earlier load is cleared.
            content = null;
            WebViewUtil.InitData(web_view, content);
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tv_edit.setOnClickListener(this);
        im_shop_bg.setOnClickListener(this);
        et_Discount.setOnClickListener(this);
        et_time.setOnClickListener(this);
        et_notice.setOnClickListener(this);
        tag_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping the add entry opens GoodsTypeActivity with request code 130 to enter a
                // tag name. Tapping any other tag deletes it at once. Either way the remaining
                // tags are submitted as a single comma-joined string.
                if (tagList.get(position).equals("+ 自定义")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "标签名称");
                    bundle.putInt("requestCode", 130);
                    bundle.putInt("flag", 3);
                    mystartActivityForResult(GoodsTypeActivity.class, bundle, 130, new ResultActivityCallBackListener() {
                        @Override
                        public void callBack(int requestCode, int resultCode, Intent intent) {
                            if (intent != null) {
                                if (requestCode == 130 && resultCode == 130) {
                                    String content = intent.getStringExtra("content");
                                    // The new tag goes where the add entry was, which pushes the
                                    // add entry one place to the right.
                                    tagList.add(position, content);
                                    // Six entries means five tags plus the add entry, so the add
                                    // entry is removed and no more tags can be added. For example,
                                    // [a, b, c, d, + 自定义] with a new tag "e" becomes [a, b, c, d,
                                    // e].
                                    if (tagList.size() == 6) {
                                        tagList.remove("+ 自定义");
                                    }
                                    adapter.notifyDataChanged();
                                    //提交服务器
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for (String s :
                                            tagList) {
                                        if (s.equals("+ 自定义")) {
                                            continue;
                                        }
                                        stringBuffer.append(s + ",");
                                    }
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("tag", stringBuffer.substring(0,
                                            stringBuffer.lastIndexOf(",")));
                                    submit(map);
                                }
                            }
                        }
                    });
                } else {
                    // After a deletion there is room again, so the add entry comes back at the end
                    // if the cap had removed it.
                    tagList.remove(position);
                    if (!tagList.contains("+ 自定义")) {
                        tagList.add("+ 自定义");
                    }
                    adapter.notifyDataChanged();
                    //提交服务器
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String s : tagList) {
                        if (s.equals("+ 自定义")) {
                            continue;
                        }
                        stringBuffer.append(s + ",");
                    }
                    HashMap<String, String> map = new HashMap<>();
                    //删除最后一个标签后列表为空
                    map.put("tag", stringBuffer.length() > 0
                            ? stringBuffer.substring(0, stringBuffer.lastIndexOf(",")) : "");
                    submit(map);
                }

                return false;
            }
        });
    }

    //提交服务器
    private void submit(HashMap<String, String> map) {
        // Only the keys in the map are sent. The view already shows the new value before this runs
        // and is not changed back if the request fails. On status 200 the submit overlay closes as
        // a success and a REFRESH_HOME event goes out on the default EventBus; otherwise the
        // server message or the network error text is shown.
        mNetWorkManager.retrofit.create(HomeInterface.class).updateShopBaseInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit();
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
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
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //提交店铺背景
    private void submitBg(String path) {
        // The upload and the follow-up update run as one chain, so the overlay opened on subscribe
        // covers both requests.
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        homeInterface.uploadFile(getFilePart(path))
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<UploadFileEntity, ObservableSource<SubmitEntity>>() {
                    @Override
                    public ObservableSource<SubmitEntity> apply(UploadFileEntity uploadFileEntity) throws Exception {
                        // A failed upload is passed on as a failed update with its message; nothing
                        // is submitted.
                        if (uploadFileEntity.getCode() != 200) {
                            SubmitEntity failed = new SubmitEntity();
                            failed.setStatus(uploadFileEntity.getCode());
                            failed.setMsg(uploadFileEntity.getMsg());
                            return Observable.just(failed);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        // The server's returned path is stored as the background; later loads show
                        // it as Api.HOST plus that path.
                        map.put("background", uploadFileEntity.getData());
                        return homeInterface.updateShopBaseInfo(map);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isComplete) {

                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void callBack(String imageURl) {
        // The tapped URL is looked up among the image URLs in the current HTML, and the viewer
        // opens at that index. If it is not found, the viewer opens at index 0. For example, with
        // three images, tapping the second opens at 1.
        String[] imageUrlsFromHtml = WebViewUtil.getImageUrlsFromHtml(content);
        List<String> strings = Arrays.asList(imageUrlsFromHtml);
        int p = 0;
        for (int i = 0; i < strings.size(); i++) {
            if (strings.get(i).equals(imageURl)) {
                p = i;
                break;
            }
        }
        ShowImageActivity.Show(getActivity(), strings, p);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_shop_bg:  //店铺背景
                // The picked image is previewed at once from its compressed path, while the upload
                // sends the file at the original path.
                ImageSelectUtil.selectSingleImage(BasicsShopInfoFragment.this,
                        getChildFragmentManager(), true, false, new OnResultCallbackListener() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null) {
                                    if (result.size() > 0) {
                                        ImageLoad.showImage(getActivity(), im_shop_bg,
                                                result.get(0).getCompressPath());
                                        submitBg(result.get(0).getPath());
                                    }
                                }
                            }
                        });
                break;
            case R.id.et_Discount:  //店铺折扣
                PricePopDialog.Show(getActivity(), root_view, "折扣", 2, et_Discount.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        // Values above 9.5 are stored as "9.5", and others get two decimals, e.g.
                        // "8" becomes "8.00" and "9.8" becomes "9.5".
                        float v = Float.parseFloat(content);
                        if (v > 9.5) {
                            et_Discount.setText("9.5");
                        } else {
                            et_Discount.setText(String.format("%.2f", v));
                        }
                        HashMap<String, String> map = new HashMap<>();
                        // The displayed text is submitted, so the capped or formatted value is
                        // what the server receives.
                        map.put("discount", et_Discount.getText().toString());
                        submit(map);

                    }
                });
                break;
            case R.id.tv_edit:  //编辑商铺详情
                //跳转到详情编辑界面
                Bundle bundle = new Bundle();
                bundle.putString("title", "商铺详情");
                bundle.putString("type", "店铺详情");
                // The editor gets the list rebuilt by the last load, with absolute image URLs.
                bundle.putSerializable("content", (Serializable) imageTxtEntityList);
                mystartActivityForResult(TxtImageEditActivity.class, bundle, 124, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent intent) {
                        // A result code of 124 means the editor saved; the whole page is reloaded
                        // so the HTML and the list match the server again.
                        if (requestCode == 124 && resultCode == 124) {
                            initPageData();
                        }
                    }
                });
                break;
            case R.id.et_time://营业时间修改
                PricePopDialog.Show(getActivity(), root_view, "营业时间", 3, et_time.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        // The new text is shown at once and then submitted on its own key; the
                        // same holds for the notice below.
                        et_time.setText(content);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("businessTime", content);
                        submit(map);
                    }
                });
                break;
            case R.id.et_notice://公告
                PricePopDialog.Show(getActivity(), root_view, "商铺公告", 3, et_notice.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        et_notice.setText(content);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("notice", content);
                        submit(map);
                    }
                });
                break;
        }
    }

    @Override
    public void onRetry() {
        // Reached from the error states set in initPageData; it repeats the same load.
        initPageData();
    }

    /**
     * A null URL becomes an empty string; otherwise each double quote becomes %22, e.g. a"b
     * becomes a%22b.
     */
    private static String attributeUrl(String url) {
        return url == null ? "" : url.replace("\"", "%22");
    }

    private MultipartBody.Part getFilePart(String filePath) {
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        String parameter = "uploadFile";
        return MultipartBody.Part.createFormData(parameter, file.getName(), requestBody);
    }
}
