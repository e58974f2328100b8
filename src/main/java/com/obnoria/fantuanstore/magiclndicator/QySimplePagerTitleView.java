/*
 * Provides a single-line, centred TextView used as a MagicIndicator pager title. Selecting it
 * switches to bold 16sp dark text with an underline drawable beneath; deselecting restores normal
 * 14sp lighter text with no drawable. The scroll callbacks onEnter and onLeave are empty, so the
 * look changes only on selection. The getContent* methods report the text's box so that indicators
 * can size themselves to the text.
 */
package com.obnoria.fantuanstore.magiclndicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.obnoria.fantuanstore.R;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * 简单的实现 带有下划线的选中,没有选中没有下划线的
 *
 */
public class QySimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {

    public QySimplePagerTitleView(Context context) {
        // Passing null attributes means the view takes its look only from init and the selection
        // callbacks, not from XML.
        super(context, null);
        init(context);
    }

    /**
     * Horizontal padding is twice the vertical padding: 10dp top and bottom, 20dp left and right.
     * Long titles are cut with an ellipsis at the end.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER);
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding * 2, padding, padding * 2, padding);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }


    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onSelected(int index, int totalCount) {
        //点击标题指示器时
        setTextColor(Color.parseColor("#333333"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The underline is drawn as the bottom compound drawable at its intrinsic size;
        // onDeselected passes 0 for all four sides to remove it.
        setCompoundDrawablesWithIntrinsicBounds(0,0,0, R.drawable.icon_underline);

    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(Color.parseColor("#666666"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }

    @Override
    public int getContentLeft() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        // The result centres the measured text width inside the view, in parent coordinates. For
        // example, left 100, width 200 and text width 60 give 100 + 100 - 30 = 170, and
        // getContentRight gives 230.
        return getLeft() + getWidth() / 2 - bound.width() / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // Height comes from the font's top and bottom metrics, so it covers the full line box
        // rather than the glyphs. It is measured from the view's own top without adding getTop();
        // for example, height 80 and contentHeight 30 give top 25 and bottom 55.
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        return getLeft() + getWidth() / 2 + bound.width() / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

}
