/*
 * Plays one of two bundled MP3 order alerts through a single shared MediaPlayer, and polls the
 * pending-order count once a minute. A broadcast receiver registered in the constructor fires on
 * each clock tick and calls getDeliveryOrders. A positive count from a successful response
 * triggers playHistoryOrder, while playNewOrder is called from outside. Both play paths share the
 * isPlay flag and lastPlayEndTime, so a clip starts only when none is playing and the previous one
 * ended at least ten seconds ago. onDestroy releases the player and unregisters the receiver; a
 * later play call rebuilds the player, but polling stays off.
 */
package com.obnoria.fantuanstore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.entity.OrderCountEntity;
import com.obnoria.fantuanstore.network.HomeInterface;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Calendar;

/**
 * @description： 语音播放
 **/
public class VoiceUtils implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile VoiceUtils instance;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    /**
     * True from prepareAsync until completion or error; it blocks a second clip from starting over
     * the first.
     */
    private boolean isPlay;
    /**
     * Wall-clock milliseconds when the last clip ended. It starts at 0, so the first gap check
     * always passes.
     */
    private long lastPlayEndTime;

    private VoiceUtils(Context mContext) {
        this.mContext = mContext;
        initMediaPlayer();
        initTimePrompt();
    }

    /**
     * Only the context from the first call is kept; later arguments are ignored once the instance
     * exists.
     */
    public static VoiceUtils getInstance(Context mContext) {
        if (instance == null) {
            synchronized (VoiceUtils.class) {
                if (instance == null) {
                    instance = new VoiceUtils(mContext);
                }
            }
        }
        return instance;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as asynchronous preparation finishes; the play method has
        // already set isPlay before this runs.
        isPlay = true;
        mMediaPlayer.start();
        Log.v("map", "准备资源----------");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlay = false;
        // Records the end time that differenceTime measures the ten-second gap from.
        lastPlayEndTime = System.currentTimeMillis();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPlay = false;
        Log.v("map", "播放出错----------");
        // Returning false makes MediaPlayer call onCompletion as well, so an error also stamps
        // lastPlayEndTime and starts the ten-second wait.
        return false;
    }

    private void initMediaPlayer() {
        // Registers this object for all three callbacks. Looping is off, so each alert plays once
        // and onCompletion fires.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    private void initTimePrompt() {
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered
        // at runtime, as here.
        filter.addAction(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mTimeReceiver, filter);
    }


    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * initTimePrompt registers it. Each tick logs the stored count and starts a new count request.
     */
    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);//时
            int mMinuts = c.get(Calendar.MINUTE);//分

            Log.v("map", "未处理的订单数量=" + UserInfoUtil.getOrderCount());
            getDeliveryOrders();
        }
    };

    /**
     * 两次播放的时间间隔是否不少于10秒
     */
    private boolean differenceTime() {
        //这次时间
        long nowTime = System.currentTimeMillis();
        long difference = (nowTime - lastPlayEndTime);
        // Integer division truncates: a gap of 9,999 ms gives 9 and fails, while 10,000 ms gives
        // 10 and passes.
        long k = difference / 1000;
        return k >= 10;
    }

    public void onDestroy() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlay = false;
        mContext.unregisterReceiver(mTimeReceiver);
    }

    public void getDeliveryOrders() {
        Observable<OrderCountEntity> observable = NetWorkManager.getInstance(mContext).retrofit.create(HomeInterface.class).getOrderCount();
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the player and UserInfoUtil are touched. Failures reach the empty onError and are
        // dropped.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderCountEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(OrderCountEntity entity) {
                        // Only status 200 is used. The reminder plays before the stored count is
                        // updated, and the count is stored even when it is zero.
                        if (entity.getStatus() == 200) {
                            if (entity.getData() > 0) {
                                playHistoryOrder();//播放历史未处理的订单
                            }
                            UserInfoUtil.UpdateOrderCount(entity.getData());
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

    /**
     * 有新订单
     */
    public void playNewOrder() {
        Log.v("map", "有新的订单-------isPlay" + isPlay + "----" + differenceTime());
        // Skipped silently when a clip is playing or the last one ended under ten seconds ago; for
        // example, a call 4 s after completion does nothing.
        if (!isPlay && differenceTime()) {
            if (mMediaPlayer == null) {
                initMediaPlayer();
            } else {
                //如果 MediaPlayer 已创建则重置
                mMediaPlayer.reset();
            }
            //关于AssetFileDescriptor：
            //AssetFileDescriptor
            //打开APK资源文件assets中的某个文件，并且只读取该文件中指定的部分内容
            AssetFileDescriptor fileDescriptor = null;
            try {
                fileDescriptor = mContext.getAssets().openFd("new_order.mp3");
                // The offset and length are needed because openFd points into the packaged APK;
                // the asset must be stored uncompressed for openFd to succeed.
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                //异步PrePare，不阻塞当前主线程
                mMediaPlayer.prepareAsync();
                // Set at once so that a second call arriving before onPrepared is refused.
                isPlay = true;
            } catch (IOException e) {
                e.printStackTrace();
                isPlay = false;
            } finally {
                try {
                    if (fileDescriptor != null) {
                        // The descriptor is closed whether or not preparation started; MediaPlayer
                        // allows closing it once setDataSource has returned.
                        fileDescriptor.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isPlay = false;
                }
            }
        }
    }

    /**
     * 有未处理的历史订单
     */
    private void playHistoryOrder() {
        Log.v("map", "历史订单==" + isPlay + differenceTime());
        // Same guard and sequence as playNewOrder, but with the waiting-order clip. A failure to
        // close the descriptor here leaves isPlay unchanged.
        if (!isPlay && differenceTime()) {
            if (mMediaPlayer == null) {
                initMediaPlayer();
            } else {
                mMediaPlayer.reset();
            }
            AssetFileDescriptor fileDescriptor = null;
            try {
                fileDescriptor = mContext.getAssets().openFd("wait_order.mp3");
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                //异步PrePare，不阻塞当前主线程
                mMediaPlayer.prepareAsync();
                isPlay = true;
            } catch (IOException e) {
                e.printStackTrace();
                isPlay = false;
                Log.v("map", "playHistoryOrder-----错误=" + e.toString());
            } finally {
                try {
                    if (fileDescriptor != null) {
                        fileDescriptor.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
