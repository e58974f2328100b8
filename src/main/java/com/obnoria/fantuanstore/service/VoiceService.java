/*
 * Plays voice prompts from the app's assets for new orders and for orders still waiting, and polls
 * the server for the pending-order count. A new-order prompt is triggered by a start intent with
 * the newOrder extra. Once a minute, the time-tick receiver replays the waiting prompt while the
 * stored count is above zero, then fetches a fresh count. The isPlay flag and lastPlayEndTime are
 * shared by both play paths and by the MediaPlayer callbacks, so only one prompt sounds at a time,
 * at least ten seconds apart.
 */
package com.obnoria.fantuanstore.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.entity.OrderCountEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Calendar;

/**
 * 语音播放
 * 新订单，历史订单
 */
public class VoiceService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mMediaPlayer;
    /**
     * Starts at 0, so the first prompt always passes the ten-second gap check.
     */
    private long lastPlayEndTime;//最后一次播放的结束时间
    /**
     * Set when playback is requested and cleared on completion, on error or when opening the asset
     * fails; while it is true, both play methods return without doing anything.
     */
    private boolean isPlay;
    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
        // Registers the minute-tick receiver, which is unregistered in onDestroy.
        initTimePrompt();
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, counts as no new order.
        boolean newOrder = intent != null && intent.getBooleanExtra("newOrder", false);
        if (newOrder) {
            playNewOrder();
        }
        Log.v("map","启动语言服务---------");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initTimePrompt() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK can only be received through a receiver registered in code, so the
        // receiver lives as long as the service.
        registerReceiver(mTimeReceiver, filter);
    }

    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar instance = Calendar.getInstance();
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            int minute = instance.get(Calendar.MINUTE);

            // The prompt decision uses the count saved by the previous tick's request, because
            // getDeliveryOrders only updates it afterwards.
            int orderCount = UserInfoUtil.getOrderCount();
            Log.v("map","未处理的订单数量="+orderCount);
            if (orderCount > 0) {
                playHistoryOrder();
            }
            getDeliveryOrders();

        }
    };

    private void playNewOrder() {
        Log.v("map","有新的订单-------"+"isPlay"+isPlay+"----"+differenceTime());
        if (isPlay||!differenceTime()) {
            return;
        }
        isPlay = true;
        AssetFileDescriptor afd = null;
        if (mMediaPlayer == null) {
            initMediaPlayer();
        } else {
            // reset returns the player to the idle state, which setDataSource needs when the
            // player was used before.
            mMediaPlayer.reset();
        }
        try {
            afd = getAssets().openFd("new_order.mp3");
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Playback starts in onPrepared once the asynchronous prepare finishes.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            isPlay=false;
        }finally {
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                isPlay=false;
            }
        }

    }
    private void playHistoryOrder() {
        Log.v("map","历史订单=="+isPlay+differenceTime());
        if (isPlay||!differenceTime()) {
            return;
        }
        AssetFileDescriptor afd = null;
        if (mMediaPlayer == null) {
            initMediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        try {
            afd = getAssets().openFd("wait_order.mp3");
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepareAsync();
            // Here isPlay is set only after prepareAsync returns, whereas playNewOrder sets it
            // before loading the asset.
            isPlay=true;
        } catch (IOException e) {
            e.printStackTrace();
            isPlay=false;
            Log.v("map","playHistoryOrder-----错误="+e.toString());
        }finally {
            try {
                if(afd!=null) {
                    afd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the asset loaded by whichever play method ran last.
        isPlay=true;
        mMediaPlayer.start();
        Log.v("map","准备资源----------");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlay=false;
        // Marks the start of the ten-second quiet period checked by differenceTime.
        lastPlayEndTime = System.currentTimeMillis();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPlay = false;
        Log.v("map","播放出错----------");
        // Returning false makes MediaPlayer also call onCompletion, so an error also records an
        // end time.
        return false;
    }

    //判断时间间隔，播放间隔10秒以上再播放
    private boolean differenceTime() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastPlayEndTime) / 1000 >= 10) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlay = false;
        // Must match the registration made in onCreate, or the receiver leaks past the service.
        unregisterReceiver(mTimeReceiver);
        Log.v("map","服务被系统回收了----");
    }

    private void getDeliveryOrders() {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the shared count is written; network errors are ignored and the old count stays.
        NetWorkManager.getInstance(getApplication()).retrofit.create(HomeInterface.class)
                .getOrderCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderCountEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OrderCountEntity orderCountEntity) {
                        // Only a status of 200 replaces the stored count.
                        if(orderCountEntity.getStatus()==200){
                            //更新未处理订单数量
                            UserInfoUtil.UpdateOrderCount(orderCountEntity.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
