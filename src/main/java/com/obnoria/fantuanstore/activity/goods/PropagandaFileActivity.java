/*
 * Lets a user attach one promotional video and a set of promotional images to a goods item, then
 * either hands them to the next step of adding goods or saves them straight to the server when
 * editing. Launch extras carry the mode, title, item id, the previously saved video, cover and
 * image URLs, and the parameter map collected on earlier screens. Picking a video runs thumbnail
 * creation and optional compression on a worker thread, which hands the result back through
 * mHandler. Submission chains Retrofit uploads with RxJava flatMap so each upload finishes before
 * the next starts. The final response closes the progress dialog opened in onSubscribe, and that
 * dialog's callback then navigates.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.ImageSelectAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.permission.QyPermissionCallBackLisener;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.AppUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.util.VideoSelectUtil;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;
import com.obnoria.fantuanstore.entity.VideoEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.view.RectfImage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Lifecycle hooks from QyBaseActivity split the setup: initView binds views and reads extras,
 * addListener wires clicks and initData fills in server state. The fields below are shared between
 * the UI thread, the worker thread started on a video pick and the Rx callbacks.
 */
public class PropagandaFileActivity extends QyBaseActivity implements View.OnClickListener{

    private ImageView btn_back;
    private TextView tv_title;
    private RectfImage video_cove;
    private ImageView im_play;

    private QyRecyclerView recycler;
    private TextView tv_next;

    private ImageSelectAdapter adapter;
    private NetWorkManager mNetWorkManager;

    /**
     * Mode string from the launch intent; it picks both the label of tv_next and whether onClick
     * calls submit or updateGoods, and a value matching neither case leaves tv_next doing nothing.
     */
    private String type;
    private String title;

    /**
     * Goods id sent as the "id" parameter in updateGoods; it is read only in the edit flow.
     */
    private String id;

    /**
     * Image URLs already stored on the server, passed in as a Serializable list and shown in the
     * adapter alongside newly picked local files.
     */
    private List<String> serviceList;

    /**
     * Parameters gathered by earlier screens; submit adds the uploaded media fields to this map
     * and forwards it to the next activity.
     */
    private HashMap<String, String> addGoodsParams;

    private String videoPath; //本地视频
    private String videoCovePath; //本地视频封面
    private String video; //要上传的视频链接
    private String videoImg; //要上传视频封面链接
    private String images; //要上传的图片链接

    private String serviceVideoPath;//服务器视频
    private String serviceVideoCovePath;//服务器视频封面

    /**
     * Receives what == 1 messages from the video worker thread so that fields and views are only
     * touched on the main thread; the payload is a VideoEntity holding the cover path, the
     * original path and the path to upload.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){

                // Closes the progress dialog that onResult opened with showSubmit() before
                // starting the worker thread.
                closeSubmit(true);

                VideoEntity entity = (VideoEntity) msg.obj;

                videoCovePath = entity.getCoverPath();
                // videoPath holds the file that will be uploaded, which is the compressed copy
                // when the original was over 10 MB; the preview below still loads from the
                // original path.
                videoPath = entity.getVideoCompressor();
                video_del.setVisibility(View.VISIBLE);
                im_play.setVisibility(View.VISIBLE);

                ImageLoad.showImage(PropagandaFileActivity.this, video_cove, entity.getVideoPath());
            }
        }
    };

    private ImageView video_del;

    @SuppressLint({"ClickableViewAccessibility", "CutPasteId"})
    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);

        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        im_play = findViewById(R.id.im_play);
        video_cove = findViewById(R.id.video_cove);

        recycler = findViewById(R.id.recycler);

        tv_next = findViewById(R.id.tv_next);

        title = getIntent().getStringExtra("title");

        type = getIntent().getStringExtra("type");

        serviceVideoPath = getIntent().getStringExtra("video");
        serviceVideoCovePath = getIntent().getStringExtra("videoCove");
        serviceList = (List<String>) getIntent().getSerializableExtra("imageList");

        addGoodsParams = (HashMap<String, String>) getIntent().getSerializableExtra("value");

        id = getIntent().getStringExtra("id");

        video_del = findViewById(R.id.video_del);

        tv_title.setText("宣传文件");

        // The adapter keeps the picked images: submit reads only its local list, while updateGoods
        // reads the full list mixing local paths and server URLs.
        adapter = new ImageSelectAdapter(this, getSupportFragmentManager(), recycler, 3, 6);
        adapter.setBtnIcon(R.drawable.btn_sc, R.drawable.icon_tjtp);
        recycler.setAdapter(adapter);

        // The icons follow whether a local video is held; a video already on the server is handled
        // separately in initData.
        if(TextUtils.isEmpty(videoPath)){
            video_del.setVisibility(View.INVISIBLE);
            im_play.setVisibility(View.INVISIBLE);
        }else{
            video_del.setVisibility(View.VISIBLE);
            im_play.setVisibility(View.VISIBLE);
        }

        // The NetWorkManager singleton supplies the Retrofit instance used to create
        // GoodsInterface in both submit and updateGoods.
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        btn_back.setOnClickListener(this);

        video_cove.setOnClickListener(this);
        video_del.setOnClickListener(this);

        tv_next.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // File permission matters because saveBitmap and video compression write under AppUtil's
        // paths; a denial only shows a warning and the screen stays usable.
        if(QyPermissionUtil.checkPermission(this, QyPermissionUtil.file_permissions)){
            AppUtil.CreateFilePath();
        }else{
            QyPermissionUtil.requestPermission(this,
                    getSupportFragmentManager(),
                    QyPermissionUtil.file_permissions,
                    new QyPermissionCallBackLisener() {
                        @Override
                        public void denied() {
                            ToastUtils.showToast("没有获取到文件权限，会导致上传文件失败", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void granted() {
                            AppUtil.CreateFilePath();
                        }
                    });
        }

        // A server video shows its cover with the delete and play icons; serviceVideoPath stays
        // set until the delete icon clears it.
        if(!TextUtils.isEmpty(serviceVideoPath)){
            video_del.setVisibility(View.VISIBLE);
            im_play.setVisibility(View.VISIBLE);

            ImageLoad.showImage(this, video_cove, serviceVideoCovePath);
        }

        if(serviceList != null){
            adapter.setData(serviceList);
        }

        // The edit mode labels the button as submit, and every other type labels it as next step.
        if(type.equals("修改商品")){
            tv_next.setText("提交");
        }else{
            tv_next.setText("下一步");
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            // Clears both local and server video state, so a later updateGoods with no new pick
            // sends empty "video" and "videoImg" values.
            case R.id.video_del:

                videoCovePath = null;
                videoPath = null;
                video = null;
                videoImg = null;

                serviceVideoCovePath = null;
                serviceVideoPath = null;

                video_del.setVisibility(View.INVISIBLE);
                im_play.setVisibility(View.INVISIBLE);

                video_cove.setImageResource(R.drawable.icon_tjtp);

                break;
            case R.id.video_cove :

                // Tapping the cover opens the picker only when neither a local nor a server video
                // is held; otherwise it plays the current video.
                if(TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(serviceVideoPath)){
                    VideoSelectUtil.selectSingleVideo(
                            PropagandaFileActivity.this,
                            getSupportFragmentManager(),
                            50, 10, true,
                            new OnResultCallbackListener() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    // A null or empty result is ignored, so cancelling the picker
                                    // changes nothing.
                                    if(result != null && result.size() > 0){

                                        // The dialog opened here is closed by mHandler once the
                                        // worker thread posts its VideoEntity.
                                        showSubmit();

                                        AppUtil.CreateFilePath();

                                        final String finalTempVideoPath;
                                        if(result.get(0).getPath().contains("content://media/")){
                                            finalTempVideoPath = result.get(0).getAndroidQToPath();
                                        }else{
                                            finalTempVideoPath = result.get(0).getPath();
                                        }
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Thumbnail extraction, file reading and compression
                                                // are slow, so they run on a new thread and report
                                                // back through mHandler.
                                                String videoThumbnailPath = null;
                                                Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(finalTempVideoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                                                videoThumbnailPath = saveBitmap(videoThumbnail);

                                                try {
                                                    FileInputStream fis = new FileInputStream(new File(finalTempVideoPath));

                                                    // The size in MB is rounded to two decimals before
                                                    // the 10 MB test. Example: 12,582,912 bytes gives
                                                    // 12.00 and is compressed into
                                                    // AppUtil.getVideoPath(); 5,242,880 bytes gives 5.00
                                                    // and the original path is used as the upload path.
                                                    long length = fis.available();
                                                    DecimalFormat df = new DecimalFormat( "#.00" );
                                                    double size = Double.valueOf(df.format(length/1024.0/1024));

                                                    VideoEntity videoEntity = new VideoEntity();

                                                    if(size > 10){

                                                        // compressVideo returns the output file path, which
                                                        // becomes the upload path, while the original stays
                                                        // as the preview source.
                                                        String videoCompressorPath = SiliCompressor.with(PropagandaFileActivity.this)
                                                                .compressVideo(finalTempVideoPath, AppUtil.getVideoPath());

                                                        videoEntity.setCoverPath(videoThumbnailPath);
                                                        videoEntity.setVideoPath(finalTempVideoPath);
                                                        videoEntity.setVideoCompressor(videoCompressorPath);
                                                    }else{
                                                        videoEntity.setCoverPath(videoThumbnailPath);
                                                        videoEntity.setVideoPath(finalTempVideoPath);
                                                        videoEntity.setVideoCompressor(finalTempVideoPath);
                                                    }

                                                    Message message = new Message();
                                                    message.what = 1;
                                                    message.obj = videoEntity;
                                                    mHandler.sendMessage(message);

                                                } catch (URISyntaxException | FileNotFoundException e) {
                                                    // If reading or compression throws, the original
                                                    // file is posted as the upload path so the dialog
                                                    // still closes and a video is still attached; the
                                                    // toast only reports that compression failed.
                                                    e.printStackTrace();
                                                    VideoEntity videoEntity = new VideoEntity();
                                                    videoEntity.setCoverPath(videoThumbnailPath);
                                                    videoEntity.setVideoPath(finalTempVideoPath);
                                                    videoEntity.setVideoCompressor(finalTempVideoPath);

                                                    Message message = new Message();
                                                    message.what = 1;
                                                    message.obj = videoEntity;
                                                    mHandler.sendMessage(message);

                                                    ToastUtils.showToast("视频压缩失败", Toast.LENGTH_LONG);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    VideoEntity videoEntity = new VideoEntity();
                                                    videoEntity.setCoverPath(videoThumbnailPath);
                                                    videoEntity.setVideoPath(finalTempVideoPath);
                                                    videoEntity.setVideoCompressor(finalTempVideoPath);

                                                    Message message = new Message();
                                                    message.what = 1;
                                                    message.obj = videoEntity;
                                                    mHandler.sendMessage(message);

                                                    ToastUtils.showToast("视频压缩失败", Toast.LENGTH_LONG);
                                                }

                                            }
                                        }).start();

                                    }
                                }
                            }
                    );
                }else{
                    // Playback prefers the server paths; for a local pick it uses the generated
                    // thumbnail and the upload path.
                    bundle = new Bundle();
                    bundle.putString("firstFrame", TextUtils.isEmpty(serviceVideoCovePath)?videoCovePath:serviceVideoCovePath);
                    bundle.putString("video", TextUtils.isEmpty(serviceVideoPath)?videoPath:serviceVideoPath);
                    mystartActivity(VideoPlayActivity.class, bundle);
                }
                break;
            case R.id.tv_next:
                // Type values other than these two make the button do nothing.
                switch (type){
                    case "添加商品":
                        submit();
                        break;
                    case "修改商品":
                        updateGoods();
                        break;
                }
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submit(){

        // Only local images are uploaded in the add flow; with none picked, nothing is sent.
        if(adapter.getLocalImageList().size() <= 0){
            ToastUtils.showToast("请选择宣传图片", Toast.LENGTH_LONG);
            return;
        }

        // Without a video, one multipart request uploads all images. With a video the order is
        // video, then cover, then images, and each flatMap stores the previous response's URL in a
        // field before starting the next upload.
        GoodsInterface goods = mNetWorkManager.retrofit.create(GoodsInterface.class);
        Observable observable;
        if(TextUtils.isEmpty(videoPath)){
            observable = goods.multipartUploadFile(getFileBody(adapter.getLocalImageList()));
        }else{
            observable = goods.uploadFile(getFilePart(videoPath))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<UploadFileEntity, ObservableSource<UploadFileEntity>>() {
                        @Override
                        public ObservableSource<UploadFileEntity> apply(UploadFileEntity entity) throws Exception {

                            // Only the final image response reaches onNext; the video and cover
                            // responses are read just for their data, and their codes are not
                            // checked.
                            video = entity.getData();

                            return goods.uploadFile(getFilePart(videoCovePath)).subscribeOn(Schedulers.io());
                        }
                    })
                    .flatMap(new Function<UploadFileEntity, ObservableSource<UploadFileEntity>>() {
                        @Override
                        public ObservableSource<UploadFileEntity> apply(UploadFileEntity entity) throws Exception {

                            videoImg = entity.getData();

                            return goods.multipartUploadFile(getFileBody(adapter.getLocalImageList())).subscribeOn(Schedulers.io());
                        }
                    });
        }
        // showSubmit in onSubscribe opens the dialog before any request starts, and closeSubmit in
        // onNext or onError ends it.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadFileEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The callback runs when closeSubmit is called; isSuccess is true only after
                        // closeSubmit(true) from a 200 response.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {

                                if(isSuccess){
                                    if(!TextUtils.isEmpty(video)) addGoodsParams.put("video", video);
                                    if(!TextUtils.isEmpty(videoImg)) addGoodsParams.put("videoImg", videoImg);
                                    // images was set in onNext, and firstImg is the part before
                                    // the first comma. Example: "a.jpg,b.jpg" gives firstImg
                                    // "a.jpg"; a single "a.jpg" is used whole.
                                    addGoodsParams.put("images", images);

                                    if(images.contains(",")){
                                        addGoodsParams.put("firstImg", images.substring(0, images.indexOf(",")));
                                    }else{
                                        addGoodsParams.put("firstImg", images);
                                    }

                                    // Forwards the map to SetMealTxtEditActivity in add mode; the
                                    // video keys are added only when non-empty, so without a video
                                    // they are absent from the map.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", title);
                                    bundle.putSerializable("value", addGoodsParams);
                                    bundle.putString("type", "添加商品");
                                    mystartActivity(SetMealTxtEditActivity.class, bundle);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(UploadFileEntity entity) {
                        // A code of 200 stores the comma-joined image URLs the server returned,
                        // then closeSubmit(true) fires the callback above; any other code closes
                        // the dialog with the server message and no navigation.
                        if(entity.getCode() == 200){
                            images = entity.getData();
                            closeSubmit(true);
                        }else{
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from any upload in the chain land here; fields set by earlier
                        // steps are not reset, so video and videoImg may already hold URLs.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     *修改商品
     */
    private void updateGoods(){

        // The edit flow checks the full list, so keeping only server images is allowed. This check
        // also means that when localList is empty, uploadList is not, which the substring calls
        // below rely on.
        if(adapter.getAllImageList().size() <= 0){
            ToastUtils.showToast("请选择宣传图片", Toast.LENGTH_LONG);
            return;
        }

        //需要上传的本地图片集合
        List<String> localList = new ArrayList<>();
        //网络图片集合
        List<String> uploadList = new ArrayList<>();

        for(String path:adapter.getAllImageList()){
            if(path.contains("http://") || path.contains("https://")){
                uploadList.add(path.replaceAll(Api.HOST, ""));
            }else{
                localList.add(path);
            }
        }


        // params is captured by the flatMap functions and filled on IO threads before spuSave
        // sends it.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);

        GoodsInterface goods = mNetWorkManager.retrofit.create(GoodsInterface.class);

        Observable<SubmitEntity> observable = null;

        // There are four branches, chosen by whether a new local video exists (videoPath) and
        // whether new local images exist; each one ends in spuSave.
        if(TextUtils.isEmpty(videoPath) && localList.size() <= 0){

            // Without a new video, the stored video and cover are resent with the host stripped,
            // or sent as empty strings after the delete icon cleared them.
            if(!TextUtils.isEmpty(serviceVideoPath)){
                params.put("video", serviceVideoPath.replaceAll(Api.HOST, ""));
            }else{
                params.put("video", "");
            }

            if(!TextUtils.isEmpty(serviceVideoCovePath)){
                params.put("videoImg", serviceVideoCovePath.replaceAll(Api.HOST, ""));
            }else{
                params.put("videoImg", "");
            }

            // Example: uploadList [p/a.jpg, p/b.jpg] builds "p/a.jpg,p/b.jpg,"; images drops the
            // trailing comma and firstImg keeps "p/a.jpg".
            StringBuffer stringBuffer = new StringBuffer();
            for(int i=0; i<uploadList.size(); i++){
                stringBuffer.append(uploadList.get(i) + ",");
            }
            params.put("images", stringBuffer.substring(0, stringBuffer.lastIndexOf(",")));
            params.put("firstImg", stringBuffer.substring(0, stringBuffer.indexOf(",")));

            observable = goods.spuSave(params);

        }else if(!TextUtils.isEmpty(videoPath) && localList.size() <= 0){

            StringBuffer stringBuffer = new StringBuffer();
            for(int i=0; i<uploadList.size(); i++){
                stringBuffer.append(uploadList.get(i) + ",");
            }
            params.put("images", stringBuffer.substring(0, stringBuffer.lastIndexOf(",")));
            params.put("firstImg", stringBuffer.substring(0, stringBuffer.indexOf(",")));

            // Here the cover uploads before the video, the reverse of submit's order, and each URL
            // goes straight into params.
            observable = goods.uploadFile(getFilePart(videoCovePath))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<UploadFileEntity, ObservableSource<UploadFileEntity>>() {
                        @Override
                        public ObservableSource<UploadFileEntity> apply(UploadFileEntity entity) throws Exception {
                            params.put("videoImg", entity.getData());

                            return goods.uploadFile(getFilePart(videoPath)).subscribeOn(Schedulers.io());
                        }
                    })
                    .flatMap(new Function<UploadFileEntity, ObservableSource<SubmitEntity>>() {
                        @Override
                        public ObservableSource<SubmitEntity> apply(UploadFileEntity entity) throws Exception {
                            params.put("video", entity.getData());

                            return goods.spuSave(params);
                        }
                    });

        }else if(TextUtils.isEmpty(videoPath) && localList.size() > 0){

            if(!TextUtils.isEmpty(serviceVideoPath)){
                params.put("video", serviceVideoPath.replaceAll(Api.HOST, ""));
            }else{
                params.put("video", "");
            }

            if(!TextUtils.isEmpty(serviceVideoCovePath)){
                params.put("videoImg", serviceVideoCovePath.replaceAll(Api.HOST, ""));
            }else{
                params.put("videoImg", "");
            }

            observable = goods.multipartUploadFile(getFileBody(localList))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<UploadFileEntity, ObservableSource<SubmitEntity>>() {
                        @Override
                        public ObservableSource<SubmitEntity> apply(UploadFileEntity entity) throws Exception {

                            // Server images come first, then the new URLs. Example: uploadList
                            // [a.jpg] with the response "n1.jpg,n2.jpg" gives images
                            // "a.jpg,n1.jpg,n2.jpg" and firstImg "a.jpg".
                            if(uploadList.size() > 0){
                                StringBuffer stringBuffer = new StringBuffer();
                                for(int i=0; i<uploadList.size(); i++){
                                    stringBuffer.append(uploadList.get(i) + ",");
                                }
                                stringBuffer.append(entity.getData());
                                params.put("images", stringBuffer.toString());
                                params.put("firstImg", stringBuffer.substring(0, stringBuffer.indexOf(",")));
                            }else{
                                // With no server images, the response string is used whole, and
                                // firstImg is its first entry, or the whole string when it has no
                                // comma.
                                params.put("images", entity.getData());

                                if(entity.getData().contains(",")){
                                    params.put("firstImg", entity.getData().substring(0, entity.getData().indexOf(",")));
                                }else{
                                    params.put("firstImg", entity.getData());
                                }
                            }

                            return goods.spuSave(params);
                        }
                    });
        }else if(!TextUtils.isEmpty(videoPath) && localList.size() > 0){

            // Same as the video-only branch, followed by the local image upload; the merge matches
            // the image-only branch.
            observable = goods.uploadFile(getFilePart(videoCovePath))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<UploadFileEntity, ObservableSource<UploadFileEntity>>() {
                        @Override
                        public ObservableSource<UploadFileEntity> apply(UploadFileEntity entity) throws Exception {
                            params.put("videoImg", entity.getData());

                            return goods.uploadFile(getFilePart(videoPath)).subscribeOn(Schedulers.io());
                        }
                    })
                    .flatMap(new Function<UploadFileEntity, ObservableSource<UploadFileEntity>>() {
                        @Override
                        public ObservableSource<UploadFileEntity> apply(UploadFileEntity entity) throws Exception {

                            params.put("video", entity.getData());

                            return goods.multipartUploadFile(getFileBody(localList)).subscribeOn(Schedulers.io());
                        }
                    }).flatMap(new Function<UploadFileEntity, ObservableSource<SubmitEntity>>() {
                        @Override
                        public ObservableSource<SubmitEntity> apply(UploadFileEntity entity) throws Exception {
                            if(uploadList.size() > 0){
                                StringBuffer stringBuffer = new StringBuffer();
                                for(int i=0; i<uploadList.size(); i++){
                                    stringBuffer.append(uploadList.get(i) + ",");
                                }
                                stringBuffer.append(entity.getData());
                                params.put("images", stringBuffer.toString());
                                params.put("firstImg", stringBuffer.substring(0, stringBuffer.indexOf(",")));
                            }else{
                                params.put("images", entity.getData());

                                if(entity.getData().contains(",")){
                                    params.put("firstImg", entity.getData().substring(0, entity.getData().indexOf(",")));
                                }else{
                                    params.put("firstImg", entity.getData());
                                }
                            }

                            return goods.spuSave(params);
                        }
                    });
        }

        // Unlike submit, onNext here receives spuSave's SubmitEntity, so the status of the final
        // save decides success.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if(isSuccess){
                                    // The caller receives 122 as the result code only after a
                                    // successful save; a failure keeps this screen open.
                                    setResult(122);
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 保存视频封面图片，返回文件路径
     */
    public  String saveBitmap(Bitmap bm)  {

        // Writes a PNG with a timestamped name into the cache directory, so each pick gets a new
        // file; PNG is lossless, so Bitmap.compress ignores the quality value 90. The absolute
        // path is returned even when a caught exception stopped the write.
        AppUtil.CreateFilePath();

        File f=new File(AppUtil.getCachePath());
        if (!f.exists()) {
            f.mkdirs();
        }

        String fileName = "video_cove_" + System.currentTimeMillis() + ".png";
        File file=new File(f,fileName);

        try {
            FileOutputStream fOut =new FileOutputStream(file);
            boolean rs = bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            if(rs){
                fOut.flush();
                fOut.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }



    private MultipartBody.Part getFilePart(String filePath){

        File file = new File(filePath);

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("uploadFile", file.getName(), requestBody);
    }

    /**
     * Builds one multipart form with an "uploadFile" part for each path in list order, so
     * multipartUploadFile sends all images in a single request.
     */
    private RequestBody getFileBody(List<String> localImageList){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String path : localImageList) {
            File file = new File(path);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("uploadFile", file.getName(), requestBody);
        }
        return builder.build();
    }

    @Override
    public void onRetry() {

    }

    /**
     * Supplies the layout resource that holds the views bound in initView.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_propaganda_file;
    }

}
