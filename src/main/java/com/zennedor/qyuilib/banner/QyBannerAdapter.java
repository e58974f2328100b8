package com.zennedor.qyuilib.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that keeps one inflated view per page slot and recycles them by position modulo
 * the slot count, binding item data on each instantiate.
 */
public abstract class QyBannerAdapter<T> extends PagerAdapter {
    private List<T> mData;
    private List<View> views;
    private LayoutInflater inflater;
    private boolean isAutoPlay=true;
    private boolean isSinglePlay=true;
    private QyBannerView mViewPager;
    private int layoutResId;
    private boolean mIsClipChildrenMode;
    public QyBannerAdapter(Context context, int layoutResId){
        this.layoutResId=layoutResId;
        inflater=LayoutInflater.from(context);
        mData=new ArrayList<>();
        views=new ArrayList<>();
    }



    void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    void setSinglePlay(boolean singlePlay) {
        isSinglePlay = singlePlay;
    }

    void setViewPager(QyBannerView viewPager) {
        mViewPager = viewPager;
    }

    void setIsClipChildrenMode(boolean isClipChildrenMode) {
        mIsClipChildrenMode = isClipChildrenMode;
    }

    /**
     * 获取banner对应的数据
     * @return 返回一个列表泛型
     */
    List<T> getData() {
        return mData;
    }

    /**
     *
     * @param data banner的数据
     */
    void setData(List<T> data){
        mData.clear();
        views.clear();
        // Null or empty data leaves both lists empty and the pager with zero pages.
        if (data!=null&&data.size()>0){
            mData.addAll(data);
            //创建布局添加到列表中
            for (int i=0;i<mData.size();i++){
                View view=inflater.inflate(layoutResId,null);
                views.add(view);
            }

            //自动切换模式下补足视图数量
            if (isAutoPlay) {
                int count=4;
                if (mIsClipChildrenMode){
                    count=8;
                }
                if (isSinglePlay) {
                    if (views.size()<count) {
                        while (views.size()<count) {
                            for (int i = 0; i < mData.size(); i++) {
                                View view = inflater.inflate(layoutResId, null);
                                views.add(view);
                            }
                        }
                    }
                }else {
                    //是自动、不是单个、且有两个及以上
                    if (views.size() > 1) {
                        while (views.size()<count) {
                            for (int i = 0; i < mData.size(); i++) {
                                View view = inflater.inflate(layoutResId, null);
                                views.add(view);
                            }
                        }
                    }
                }
            }
        }
       notifyDataSetChanged();
        // 设置 currentItem
        if (views.size()>1&&isAutoPlay){
            // Starts far from position 0 so the user can swipe backwards; with 6 views this is
            // 360, which is a multiple of the view count, so it maps to view 0. Whether it maps to
            // data 0 depends on the data size.
            mViewPager.setCurrentItem(views.size()*60);
        }
    }

    @Override
    public int getCount() {
        // With no views there is no page to fold back to, so the count stays 0.
        if (isAutoPlay&&views.size()>0){
            // MAX_VALUE makes the pager effectively endless; real positions are folded back with
            // modulo in instantiateItem.
            return isSinglePlay?Integer.MAX_VALUE:(views.size()>1?Integer.MAX_VALUE:views.size());
        }else {
            return views.size();
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // View slot and data item are computed separately because the view list may hold several
        // copies of the data.
        int newPosition=position%views.size();
        int dataPosition=position%mData.size();
        View view = views.get(newPosition);
        // A jump to a far page (setData on a shown pager) may need a slot whose view still shows
        // a page that the pager drops later in the same pass; the new page then gets its own view.
        if (view.getParent() != null) {
            view = inflater.inflate(layoutResId, null);
        }
        container.addView(view);
        bindView(view,mData.get(dataPosition),dataPosition);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's own view: after setData the view list holds the new views.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // setData inflates new views, so every shown page is rebuilt from them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    public abstract void bindView(View view,T data,int position);
}
