/*
 * Builds and shows a pickerview time picker with the app's colours, a title, an initial value and
 * a selectable range. The three methods differ only in that range: from 1970 to the end of the
 * year twenty years ahead, from 1970 to today, or from today to the end of the year twenty years
 * ahead. In each, type chooses which wheels appear, in the library's year, month, day, hour,
 * minute, second order. A type outside 1 to 7 matches no case, so the builder keeps its default
 * wheels. A time of 0 means "open on the current moment".
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.obnoria.fantuanstore.R;

import java.util.Calendar;

public class TimeSelectUtil {

    /**
     * 1970年1月1日至二十年后的年底
     *
     * @param context
     * @param listener
     * @param type     1=年月日时分秒；2=年月日；3=年月日时；4=年月日时分；5=时分秒；6=时分；7=分秒
     */
    public static void showTime1(Context context, final ViewGroup decorView, final OnTimeSelectListener listener, final int type, final String title, final long time) {
        Calendar startTime = Calendar.getInstance();//开始时间
        Calendar endTime = Calendar.getInstance();//结束时间
        Calendar nowTime = Calendar.getInstance();//当前时间
        Calendar selectTime = Calendar.getInstance();//默认显示的时间
        // set(year, month, day) changes only those three fields, so the start is 1 January 1970 at
        // the current time of day. Months are 0-based, so 0 is January.
        startTime.set(1970, 0, 1);
        // Month 11 is December, so the range ends on 31 December twenty years after the current
        // year, at the current time of day.
        endTime.set(nowTime.get(Calendar.YEAR) + 20, 11, 31);

        // Any nonzero timestamp becomes the initial value, including one outside the range.
        if (time != 0) {
            selectTime.setTimeInMillis(time);
        } else {
            long nowMil = System.currentTimeMillis();
            selectTime.setTimeInMillis(nowMil);
        }
        // The listener is passed to the builder, and the library calls it with the chosen Date on
        // confirm.
        TimePickerBuilder builder = new TimePickerBuilder(context, listener);
        builder.setDecorView(decorView);
        builder.setTitleText(title);
        // setDate chooses the initial value, setRangDate limits the wheels, and isCyclic(false)
        // stops the wheels from wrapping around.
        builder.setDate(selectTime)
                .setRangDate(startTime, endTime)
                .isCyclic(false);
        //标题
        builder.setTitleColor(context.getResources().getColor(R.color.timePickerTitleColor));
        //确定按钮
        builder.setSubmitColor(context.getResources().getColor(R.color.timePickerSubmitColor));
        //取消按钮
        builder.setCancelColor(context.getResources().getColor(R.color.timePickerCancelColor));
        //标题
        builder.setTitleBgColor(context.getResources().getColor(R.color.timePickerTitleBgColor));
        //背景
        builder.setBgColor(context.getResources().getColor(R.color.timePickerBgColor));
        //时间格式
        switch (type) {
            case 1:
                // Each flag turns one wheel on, in year, month, day, hour, minute, second order;
                // type 1 shows all six.
                builder.setType(new boolean[]{true, true, true, true, true, true});
                break;
            case 2:
                builder.setType(new boolean[]{true, true, true, false, false, false});
                break;
            case 3:
                builder.setType(new boolean[]{true, true, true, true, false, false});
                break;
            case 4:
                builder.setType(new boolean[]{true, true, true, true, true, false});
                break;
            case 5:
                builder.setType(new boolean[]{false, false, false, true, true, true});
                break;
            case 6:
                builder.setType(new boolean[]{false, false, false, true, true, false});
                break;
            case 7:
                builder.setType(new boolean[]{false, false, false, false, true, true});
                break;
        }
        // The dialog is built and shown at once. Nothing is returned, so the caller keeps no
        // reference to it.
        builder.build().show();

    }


    /**
     * 小于现在的时间
     *
     * @param context
     * @param listener
     * @param type     1=年月日时分秒；2=年月日；3=年月日时；4=年月日时分；5=时分秒；6=时分；7=分秒
     */
    public static void showTime2(Context context, final ViewGroup decorView, final OnTimeSelectListener listener, final int type, final String title, final long time) {
        Calendar startTime = Calendar.getInstance();//开始时间
        Calendar endTime = Calendar.getInstance();//结束时间
        Calendar nowTime = Calendar.getInstance();//当前时间
        Calendar selectTime = Calendar.getInstance();//默认显示的时间
        startTime.set(1970, 0, 1);
        // The end is today's date at the current time of day, because set(year, month, day) leaves
        // the clock fields as they are.
        endTime.set(nowTime.get(Calendar.YEAR), nowTime.get(Calendar.MONTH), nowTime.get(Calendar.DATE));

        if (time != 0) {
            selectTime.setTimeInMillis(time);
        } else {
            long nowMil = System.currentTimeMillis();
            selectTime.setTimeInMillis(nowMil);
        }
        TimePickerBuilder builder = new TimePickerBuilder(context, listener);
        builder.setDecorView(decorView);
        builder.setTitleText(title);
        builder.setDate(selectTime)
                .setRangDate(startTime, endTime)
                .isCyclic(false);
        //标题
        builder.setTitleColor(context.getResources().getColor(R.color.timePickerTitleColor));
        //确定按钮
        builder.setSubmitColor(context.getResources().getColor(R.color.timePickerSubmitColor));
        //取消按钮
        builder.setCancelColor(context.getResources().getColor(R.color.timePickerCancelColor));
        //标题
        builder.setTitleBgColor(context.getResources().getColor(R.color.timePickerTitleBgColor));
        //背景
        builder.setBgColor(context.getResources().getColor(R.color.timePickerBgColor));

        //时间格式
        switch (type) {
            // The wheel sets match showTime1 case for case.
            case 1:
                builder.setType(new boolean[]{true, true, true, true, true, true});
                break;
            case 2:
                builder.setType(new boolean[]{true, true, true, false, false, false});
                break;
            case 3:
                builder.setType(new boolean[]{true, true, true, true, false, false});
                break;
            case 4:
                builder.setType(new boolean[]{true, true, true, true, true, false});
                break;
            case 5:
                builder.setType(new boolean[]{false, false, false, true, true, true});
                break;
            case 6:
                builder.setType(new boolean[]{false, false, false, true, true, false});
                break;
            case 7:
                builder.setType(new boolean[]{false, false, false, false, true, true});
                break;
        }
        // Built and shown at once, as in showTime1.
        builder.build().show();
    }


    /**
     * 大于现在的时间（今天至二十年后的年底）
     *
     * @param context
     * @param listener
     * @param type     1=年月日时分秒；2=年月日；3=年月日时；4=年月日时分；5=时分秒；6=时分；7=分秒
     */
    public static void showTime3(Context context, final ViewGroup decorView, final OnTimeSelectListener listener, final int type, final String title, final long time) {
        Calendar startTime = Calendar.getInstance();//开始时间
        Calendar endTime = Calendar.getInstance();//结束时间
        Calendar selectTime = Calendar.getInstance();//默认显示的时间
        // Re-setting the Calendar's own year, month and day leaves it at the current moment, so
        // the range starts now.
        startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE));
        // The end year is derived from the start, which is the current year.
        endTime.set(startTime.get(Calendar.YEAR) + 20, 11, 31);

        if (time != 0) {
            selectTime.setTimeInMillis(time);
        } else {
            long nowMil = System.currentTimeMillis();
            selectTime.setTimeInMillis(nowMil);
        }
        TimePickerBuilder builder = new TimePickerBuilder(context, listener);
        builder.setDecorView(decorView);
        builder.setTitleText(title);
        builder.setDate(selectTime)
                .setRangDate(startTime, endTime)
                .isCyclic(false);
        //标题
        builder.setTitleColor(context.getResources().getColor(R.color.timePickerTitleColor));
        //确定按钮
        builder.setSubmitColor(context.getResources().getColor(R.color.timePickerSubmitColor));
        //取消按钮
        builder.setCancelColor(context.getResources().getColor(R.color.timePickerCancelColor));
        //标题
        builder.setTitleBgColor(context.getResources().getColor(R.color.timePickerTitleBgColor));
        //背景
        builder.setBgColor(context.getResources().getColor(R.color.timePickerBgColor));
        //时间格式
        switch (type) {
            // The wheel sets match showTime1 case for case.
            case 1:
                builder.setType(new boolean[]{true, true, true, true, true, true});
                break;
            case 2:
                builder.setType(new boolean[]{true, true, true, false, false, false});
                break;
            case 3:
                builder.setType(new boolean[]{true, true, true, true, false, false});
                break;
            case 4:
                builder.setType(new boolean[]{true, true, true, true, true, false});
                break;
            case 5:
                builder.setType(new boolean[]{false, false, false, true, true, true});
                break;
            case 6:
                builder.setType(new boolean[]{false, false, false, true, true, false});
                break;
            case 7:
                builder.setType(new boolean[]{false, false, false, false, true, true});
                break;
        }

        // Built and shown at once, as in showTime1.
        builder.build().show();
    }
}
