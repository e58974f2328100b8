/*
 * A horizontal tab bar that builds one equal-width tab per string passed to setData. Each tab is a
 * RelativeLayout holding a centered CheckedTextView. A click selects the tab through
 * changeMenuStatus and then reports its text to the listener. Colors, the selected-tab bottom icon
 * and whether each tab shows a right arrow come from XML attributes read once in initView.
 * changeMenuStatus styles tabs by child index, so the view's children must be only the ones
 * setData adds.
 */
package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnoria.fantuanstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description： 自定义TabLayout
 **/
public class MyTabView extends LinearLayout {
    /**
     * Used to build the tab views in setData.
     */
    private Context context;
    /**
     * 控制每个TAB是否显示指向箭头
     */
    private boolean isShowPointer;

    private List<String> menuList;
    private int menuSelectColor;//选中menu颜色
    private int menuNormalColor; //没有选中menu颜色
    private int menuIcon; //选中后底部icon，默认R.drawable.icon_underline
    private int mTextSize;//文字 大小
    private OnItemClickListener mOnItemClickListener;

    public MyTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MyTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public MyTabView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // With null attrs, as from the one-argument constructor, every value falls back to its
        // default below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTabView);
        menuSelectColor = typedArray.getColor(R.styleable.MyTabView_tab_select_color, Color.parseColor("#333333"));//选中颜色
        menuNormalColor = typedArray.getColor(R.styleable.MyTabView_tab_normal_color, Color.parseColor("#666666"));//没有选中颜色
        menuIcon = typedArray.getResourceId(R.styleable.MyTabView_tab_select_icon, R.drawable.icon_underline);//选中 样式
        isShowPointer = typedArray.getBoolean(R.styleable.MyTabView_tab_is_show_pointer, true);//设置TAB项目是否显示指向箭头
        typedArray.recycle();
        // Fixed at 18 sp; no attribute or setter changes it.
        mTextSize = 18;
        menuList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The list is copied, so later changes to the caller's list do not alter the tabs. A null list
     * is ignored and the old tabs stay, while an empty list removes all tabs. After each rebuild
     * the first tab is selected without notifying the listener.
     */
    public void setData(List<String> menuList) {
        if (menuList == null) {
            return;
        }
        this.menuList.clear();
        this.menuList.addAll(menuList);
        removeAllViews();
        for (int i = 0; i < this.menuList.size(); i++) {
            // Captured per tab so that each click handler knows its own index.
            final int position = i;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // Width 0 with weight 1 splits the bar's width equally; for example, four tabs on a
            // 1080 px bar get 270 px each.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            relativeLayout.setLayoutParams(layoutParams);
            relativeLayout.addView(createContentView(this.menuList.get(i)));
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeMenuStatus(position);
                    if (mOnItemClickListener != null) {
                        // The listener receives the label, not the index, so duplicate labels
                        // report the same string.
                        mOnItemClickListener.onClick(MyTabView.this.menuList.get(position));
                    }
                }
            });
            addView(relativeLayout);
        }
        changeMenuStatus(0);
    }

    private CheckedTextView createContentView(String content) {
        CheckedTextView checkedTextView = new CheckedTextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        checkedTextView.setLayoutParams(params);
        checkedTextView.setLayoutParams(params);
        checkedTextView.setGravity(Gravity.CENTER);
        // The label is padded with one space on each side, so "All" shows as " All ".
        checkedTextView.setText(" " + content + " ");
        checkedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        //是否显示指向箭头
        if (isShowPointer) {
            // This is the unselected look; changeMenuStatus sets the final drawables right after
            // setData adds the tabs.
            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_arrow, 0);
        } else {
            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    0, 0);
        }
        return checkedTextView;
    }

    /**
     * 修改menu状态
     */
    private void changeMenuStatus(int selcetIndex) {
        // The casts assume each child is a RelativeLayout whose first child is a CheckedTextView;
        // any other child throws ClassCastException. An index outside the children leaves every
        // tab unselected, for example index 5 with three tabs.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            CheckedTextView tv = (CheckedTextView) ((RelativeLayout) getChildAt(i)).getChildAt(0);
            if (selcetIndex == i) {
                tv.setChecked(true);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setTextColor(menuSelectColor);
                if (isShowPointer) {
                    // The selected tab gets the configured icon as its bottom drawable, next to
                    // the arrow when pointers are on.
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_arrow, menuIcon);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, menuIcon);
                }
            } else {
                tv.setChecked(false);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setTextColor(menuNormalColor);
                if (isShowPointer) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_arrow, 0);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                }
            }
        }
    }


    /**
     * 外部更新选中的menu状态
     */
    public void updataMenuStauts(int position) {
        // Changes only the look; the listener is not called.
        changeMenuStatus(position);
    }

    public interface OnItemClickListener {
        void onClick(String string);
    }

}
