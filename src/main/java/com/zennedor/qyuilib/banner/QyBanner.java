/*
 * A RelativeLayout that holds a paging view and, when enabled, a row of indicator dots along its
 * bottom edge. Its settings come from XML attributes in initView, and setAdapter then passes the
 * loop and clip settings to the adapter. setData fills the adapter, rebuilds one dot per data item
 * and can start an RxJava interval that moves the pager one page forward every duration seconds on
 * the main thread. onPageSelected maps each page to its dot. Touches, and detaching from a window,
 * pause that timer; lifting the touch or re-attaching starts it again, based on the isPlay flag.
 * setScrollModel and setSinglePlay only count if called before setAdapter, and setAutoPlay only if
 * called before setData.
 */
package com.zennedor.qyuilib.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zennedor.qyuilib.R;
import com.zennedor.qyuilib.util.QyDisplayUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QyBanner extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Created in initQyBannerView during construction, so it is non-null in every other method.
     */
    private QyBannerView mBannerView;
    //指示器容器
    private LinearLayout mIndicatorContainer;
    //指示器位置
    private int mIndicatorPosition;
    //指示器左边距
    private int mIndicatorMarginLeft;
    //指示器右边距
    private int mIndicatorMarginRight;
    //指示器下边距
    private int mIndicatorMarginBottom;
    //指示器间距
    private int mIndicatorSpacing;
    //指示器选中状态的背景资源
    private int mIndicatorSelectRes;
    //指示器未选中状态的背景资源
    private int mIndicatorNormalRes;
    //指示器宽度
    private int mIndicatorWidth;
    //指示器高度
    private int mIndicatorHeight;
    private Context mContext;

    /**
     * Handle to the running interval. It is non-null only while a timer runs. startPlay and
     * stopPlay both dispose it, so at most one timer moves the pager at a time.
     */
    private Disposable mDisposable;
    //适配器
    private QyBannerAdapter adapter;
    //是否自动切换
    private boolean isAutoPlay;
    //是否显示指示器
    private boolean isShowIndicator;
    //是否单个视图切换
    private boolean isSinglePlay;
    //是否显示边缘模式
    private boolean mIsClipChildrenMode;
    //间距
    private int pageMargin;
    //页面切换间隔时间（秒）
    private int duration;
    //切换模式
    private int scrollModel;

    /**
     * 轮播图模式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollModel{
        //普通
        int NORMAL=100;
        //无限循环
        int INFINITE=200;
    }

    /**
     * 指示器位置
     */
    public @interface IndicatorPosition{
        //左
        int LEFT=3;
        //右
        int RIGHT=4;
        //中间
        int CENTER=5;
    }

    public QyBanner(Context context) {
        super(context);
        initView(context,null);
    }

    public QyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public QyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * 初始化view
     */
    private void initView(Context context, AttributeSet attrs) {
        mContext=context;
        // Without attrs every field keeps its Java default. scrollModel is 0, which matches
        // neither constant, and isAutoPlay, isShowIndicator, sizes and duration are false or 0. A
        // banner built in code therefore has no indicator, and setData does not start play.
        if (attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QyBanner);

            //切换模式
            scrollModel = typedArray.getInt(R.styleable.QyBanner_qy_scrollModel,ScrollModel.INFINITE);
            // 是否自动切换
            isAutoPlay = typedArray.getBoolean(R.styleable.QyBanner_qy_isAutoPlay, true);
            // 是否显示指示器
            isShowIndicator = typedArray.getBoolean(R.styleable.QyBanner_qy_isShowIndicator, true);
            //指示器位置
            mIndicatorPosition= typedArray.getInt(R.styleable.QyBanner_qy_mIndicatorPosition,IndicatorPosition.CENTER);
            //间距
            mIndicatorMarginLeft = (int) typedArray.getDimension(R.styleable.QyBanner_qy_mIndicatorMarginLeft, QyDisplayUtil.dp2px(context,10));
            // getDimension returns a float pixel value, and the cast drops the fraction. Each
            // margin and size falls back to dp2px(context,10).
            mIndicatorMarginRight = (int) typedArray.getDimension(R.styleable.QyBanner_qy_mIndicatorMarginRight, QyDisplayUtil.dp2px(context,10));
            mIndicatorMarginBottom = (int) typedArray.getDimension(R.styleable.QyBanner_qy_mIndicatorMarginBottom, QyDisplayUtil.dp2px(context,10));
            //宽高
            mIndicatorWidth = (int) typedArray.getDimension(R.styleable.QyBanner_qy_mIndicatorWidth, QyDisplayUtil.dp2px(context,10));
            mIndicatorHeight = (int) typedArray.getDimension(R.styleable.QyBanner_qy_mIndicatorHeight, QyDisplayUtil.dp2px(context,10));
            //背景
            mIndicatorSpacing = (int) typedArray.getDimension(R.styleable.QyBanner_qy_mIndicatorSpacing, QyDisplayUtil.dp2px(context,10));
            mIndicatorSelectRes = typedArray.getResourceId(R.styleable.QyBanner_qy_mIndicatorSelectRes,R.drawable.indicator_select);
            mIndicatorNormalRes = typedArray.getResourceId(R.styleable.QyBanner_qy_mIndicatorNormalRes,R.drawable.indicator_normal);
            //是否显示边缘模式
            mIsClipChildrenMode = typedArray.getBoolean(R.styleable.QyBanner_qy_mIsClipChildrenMode, false);
            //间距
            pageMargin = (int) typedArray.getDimension(R.styleable.QyBanner_qy_pageMargin, QyDisplayUtil.dp2px(context,20));
            //间隔时间
            duration= typedArray.getInt(R.styleable.QyBanner_qy_duration,5);

            //回收
            typedArray.recycle();
        }
        //配置viewpager
        initQyBannerView(context);
        //配置指示器
        if (isShowIndicator) {
            // The container is added after the pager, so RelativeLayout draws it on top of the
            // pages.
            initIndicator(context);
        }
    }

    /**
     * 设置页面切换间隔
     * @param duration 秒
     */
    public void setDuration(int duration) {
        // Read only when startPlay builds a new interval, so a running timer keeps its old period
        // until play restarts.
        this.duration = duration;
    }

    /**
     * 设置切换速度
     * @param spend 速度
     */
    public void setSpeed(int spend){
        // The value is passed down to QyBannerScroller, which uses it as the length in
        // milliseconds of each page-change animation. A larger value gives a slower slide.
        mBannerView.setScrollDuration(spend);
    }
    /**
     * 设置轮播图模式
     * @param scrollModel 模式
     */
    public void setScrollModel(int scrollModel) {
        // Only read in setAdapter, so a change made after the adapter is set has no effect on it.
        this.scrollModel = scrollModel;
    }

    /**
     * 设置是否自动轮播
     * @param autoPlay 是否自动轮播
     */
    public void setAutoPlay(boolean autoPlay) {
        // Read in setData to decide whether to start the timer.
        isAutoPlay = autoPlay;
    }

    /**
     * 设置单个视图切换
     * @param singlePlay 单个视图切换
     */
    public void setSinglePlay(boolean singlePlay) {
        // Passed to the adapter only inside setAdapter.
        isSinglePlay = singlePlay;
    }

    /**
     * 初始化QyBannerView，这是一个自定义的ViewPager，用于实现轮播图的核心功能
     * @param context 上下文对象，用于创建QyBannerView
     */
    private void initQyBannerView(Context context) {
        // 创建QyBannerView实例
        mBannerView = new QyBannerView(context);
        // 设置布局参数，使其填充父容器
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 如果启用了边缘模式，则设置左右边距
        if (mIsClipChildrenMode) {
            // The side margins shrink the pager, and clipping is turned off on both the pager and
            // this layout. Neighbouring pages are then drawn inside those margins. Keeping 3
            // offscreen pages on each side keeps those neighbours attached so they can be drawn.
            layoutParams.leftMargin = pageMargin;
            layoutParams.rightMargin = pageMargin;
            mBannerView.setClipChildren(false);
            mBannerView.setOffscreenPageLimit(3);
            setClipChildren(false);
        }
        // 应用布局参数
        mBannerView.setLayoutParams(layoutParams);
        // 注册页面变化监听器，用于处理页面切换事件
        mBannerView.addOnPageChangeListener(this);
        // 将QyBannerView添加到当前视图层次结构中
        this.addView(mBannerView);
    }

    /**
     * 初始化指示器
     * @param context 用于初始化指示器的上下文
     */
    private void initIndicator(Context context) {
        // 创建并配置指示器容器的基本属性
        mIndicatorContainer = new LinearLayout(context);
        mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        // 根据指示器位置设置对应的布局参数
        switch (mIndicatorPosition){
            // All three cases set the same margins and differ only in the horizontal rule. Any
            // other position value adds no horizontal rule, and the container falls to the
            // parent's left edge.
            case IndicatorPosition.LEFT:
                // 设置指示器位于左下角
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.bottomMargin=mIndicatorMarginBottom;
                params.leftMargin=mIndicatorMarginLeft;
                params.rightMargin=mIndicatorMarginRight;
                break;
            case IndicatorPosition.RIGHT:
                // 设置指示器位于右下角
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.bottomMargin=mIndicatorMarginBottom;
                params.leftMargin=mIndicatorMarginLeft;
                params.rightMargin=mIndicatorMarginRight;
                break;
            case IndicatorPosition.CENTER:
                // 设置指示器居中显示
                params.addRule(CENTER_HORIZONTAL);
                params.bottomMargin=mIndicatorMarginBottom;
                params.leftMargin=mIndicatorMarginLeft;
                params.rightMargin=mIndicatorMarginRight;
                break;
        }
        // 所有位置都将指示器置于底部
        params.addRule(ALIGN_PARENT_BOTTOM);

        // 设置指示器容器的布局参数并添加到父视图中
        mIndicatorContainer.setLayoutParams(params);
        this.addView(mIndicatorContainer);
    }


    /**
     * 设置适配器
     * @param adapter
     */
    public void setAdapter(QyBannerAdapter adapter) {
        this.adapter = adapter;
        // INFINITE turns on the adapter's loop mode, where getCount can be Integer.MAX_VALUE and
        // views are repeated. NORMAL or any other value gives a count equal to the number of
        // views.
        if (scrollModel==ScrollModel.INFINITE){
            adapter.setAutoPlay(true);
        }else {
            adapter.setAutoPlay(false);
        }
        // Clip mode forces loop mode no matter which scroll model is set.
        if (mIsClipChildrenMode){
            this.adapter.setSinglePlay(true);
            adapter.setAutoPlay(true);
        }
        this.adapter.setIsClipChildrenMode(mIsClipChildrenMode);
        this.adapter.setSinglePlay(isSinglePlay);
        // The adapter needs the pager so that setData can jump to page views.size()*60, leaving
        // room to swipe backwards.
        this.adapter.setViewPager(mBannerView);
        mBannerView.setAdapter(adapter);
    }

    /**
     * Data given before setAdapter is dropped, but the timer still starts if isAutoPlay is set.
     */
    public <T> void setData(List<T> data){
        if (adapter!=null) {
            adapter.setData(data);
            // The adapter's copy, which is empty for null data.
            setIndicator(adapter.getData().size());
        }
        // startPlay disposes any earlier timer, so repeated setData calls do not stack timers.
        if (isAutoPlay) {
            startPlay();
        }
    }

    /**
     * size is the number of data items, not the number of adapter views, so there is one dot per
     * item. For example, 3 items become 6 views, and setData jumps to page 360. Since 360 % 3 = 0,
     * selecting the first dot here matches that page.
     */
    private void setIndicator(int size) {
        if (mIndicatorContainer!=null) {
            //1.清空原来的指示器
            mIndicatorContainer.removeAllViews();
            //2.创建指示器
            for (int i = 0; i < size; i++) {
                View indicator=createIndicator();
                if(i==0){
                    indicator.setBackgroundResource(mIndicatorSelectRes);
                }else{
                    indicator.setBackgroundResource(mIndicatorNormalRes);
                }
                mIndicatorContainer.addView(indicator);
            }
        }
    }

    /**
     * newPos comes from onPageSelected already reduced modulo the data size, so it falls in
     * 0..size-1.
     */
    private void updateIndicatorStatus(int newPos) {
        if(mIndicatorContainer!=null&&mIndicatorContainer.getChildCount()>0){
            // 遍历当前配置下的所有小圆点
            int count=mIndicatorContainer.getChildCount();
            for(int i=0;i<count;i++){
                View indicator=mIndicatorContainer.getChildAt(i);
                if(i==newPos){
                    indicator.setBackgroundResource(mIndicatorSelectRes);
                }else{
                    indicator.setBackgroundResource(mIndicatorNormalRes);
                }
            }
        }
    }

    /**
     * Width and height come from the attributes, or 0 when the banner was built without attrs.
     */
    private View createIndicator() {
        View indicator=new View(mContext);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mIndicatorWidth,mIndicatorHeight);
        params.leftMargin=mIndicatorSpacing;
        params.gravity=Gravity.CENTER_VERTICAL;
        indicator.setLayoutParams(params);
        return indicator;
    }

    /**
     * The first tick comes after one full duration, and each later tick comes after another. Ticks
     * are counted on the io scheduler but delivered on the main thread, because setCurrentItem
     * touches views.
     */
    private void initInterval() {
        // 创建一个定时任务，每隔duration秒执行一次
        Observable.interval(duration,duration,TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that stopPlay and startPlay can cancel this timer.
                        mDisposable = d;
                    }

                    // Each tick moves to currentItem + 1 with the pager's smooth scroll. In loop
                    // mode the count is Integer.MAX_VALUE, so the next index is always a valid
                    // page. In plain mode ViewPager clamps an index past the end, so the banner
                    // stays on the last page.
                    @Override
                    public void onNext(Long aLong) {
                        // 检查适配器是否没有数据
                        if (adapter.getCount() <= 0) {
                            // 如果适配器没有数据，则停止播放并结束当前动画
                            stopPlay();
                            return;
                        }

                        // 获取当前轮播图的位置
                        int currentItem = mBannerView.getCurrentItem();
                        // 计算下一个要显示的位置
                        int newItem = currentItem + 1;
                        // 更新轮播图的当前位置
                        mBannerView.setCurrentItem(newItem);
                    }

                    // Errors and completion are ignored; an interval does not complete on its own.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private boolean isPlay;
    /**
     * 启动轮播
     */
    public void startPlay() {
        // isPlay records that play is wanted, apart from whether a timer exists. The attach,
        // detach and touch handlers use it to resume.
        isPlay=true;
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
        initInterval();
    }

    /**
     * 结束轮播
     */
    public void stopPlay() {
        isPlay=false;
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when play was wanted at the time of detaching.
        if (isPlay) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer holds this view, so it stops while detached; isPlay is kept so attaching
        // again resumes it.
        if (isPlay) {
            stopPlay();
            isPlay=true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (isShowIndicator){
            // position is the pager index, which in loop mode runs far past the data size. For
            // example, with 3 items, page 361 gives 361 % 3 = 1, the second dot.
            updateIndicatorStatus(position%adapter.getData().size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches only pause play when the adapter reports more than one page. In loop mode that
        // count is Integer.MAX_VALUE.
        if (isPlay&&adapter.getCount()>1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //按下的时候停止轮播
                    stopPlay();
                    // stopPlay cleared the flag; setting it back lets the matching UP or CANCEL
                    // restart play.
                    isPlay=true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    //松开重新开始轮播
                    startPlay();
                    break;
                default:
                    break;
            }
        }
        // The event is always passed on, so the pager still handles swipes while play is paused.
        return super.dispatchTouchEvent(ev);
    }
}
