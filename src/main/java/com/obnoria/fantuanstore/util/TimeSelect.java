/*
 * Opens time pickers prefilled from the text currently shown in a TextView. Each method parses the
 * trimmed text with the given pattern through TimeFormatUtil.string2date, and falls back to 0 when
 * the text is empty or fails to parse; TimeSelectUtil treats 0 as "start at the current time".
 * Show1 and Show3 hand the caller's listener to the picker limited to today or earlier and to the
 * picker starting today. Show2 uses the picker with the widest range and writes the chosen date
 * back into the same TextView, using the same pattern.
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Date;

public class TimeSelect {

    public static void Show1(Context context, ViewGroup decorView, int type, String title, final TextView tvContent, String simpleDateFormat, OnTimeSelectListener timeSelectListener) {
        String value = tvContent.getText().toString().trim();
        // 0 marks "no usable prefill"; a text that parses to exactly the epoch instant also ends
        // up as 0.
        long time = 0;
        if (!TextUtils.isEmpty(value)) {
            Date date = TimeFormatUtil.string2date(value, simpleDateFormat);
            if (date != null)
                time = date.getTime();
        }
        // The picker is limited to dates up to today, and the caller's listener handles the
        // selection.
        TimeSelectUtil.showTime2(context, decorView, timeSelectListener, type, title, time);
    }

    public static void Show2(Context context, ViewGroup decorView, int type, String title, final TextView tvContent, final String simpleDateFormat) {
        String value = tvContent.getText().toString().trim();
        long time = 0;
        if (!TextUtils.isEmpty(value)) {
            Date date = TimeFormatUtil.string2date(value, simpleDateFormat);
            if (date != null)
                time = date.getTime();
        }
        // The text is formatted with the same pattern it was parsed with, so the picker reopens on
        // the chosen value the next time.
        TimeSelectUtil.showTime1(context, decorView, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String dateString = TimeFormatUtil.date2string(date, simpleDateFormat);
                tvContent.setText(dateString);
            }
        }, type, title, time);
    }

    public static void Show3(Context context, ViewGroup decorView, int type, String title, final TextView tvContent, String simpleDateFormat, OnTimeSelectListener timeSelectListener) {
        String value = tvContent.getText().toString().trim();
        long time = 0;
        if (!TextUtils.isEmpty(value)) {
            Date date = TimeFormatUtil.string2date(value, simpleDateFormat);
            if (date != null)
                time = date.getTime();
        }
        // The picker range starts today and runs to the end of the year twenty years ahead.
        TimeSelectUtil.showTime3(context, decorView, timeSelectListener, type, title, time);
    }
}
