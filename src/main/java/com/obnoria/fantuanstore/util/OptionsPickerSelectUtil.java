/*
 * Builds, styles and shows a Bigkoo options picker with one, two or three linked columns. Each
 * overload applies the same title, button and background colors from resources and places the
 * picker inside the given ViewGroup. It then loads the data and moves the wheels to the requested
 * starting indices before showing the picker. The selection is reported only through the
 * OnOptionsSelectListener passed in, as one chosen index per column.
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.obnoria.fantuanstore.R;

import java.util.List;

// 选项选择器工具类
public class OptionsPickerSelectUtil {

    /**
     * Single column: option is the starting row in data1, and only the listener's first index
     * refers to this data.
     */
    public static <T> void OptionsPickerSelect(Context context, ViewGroup view, String title, int option, List<T> data1, OnOptionsSelectListener onOptionsSelectListener){
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, onOptionsSelectListener);
        // setDecorView places the picker inside this ViewGroup.
        builder.setDecorView(view);
        builder.setTitleText(title);
        builder.setTitleColor(context.getResources().getColor(R.color.timePickerTitleColor));
        builder.setSubmitColor(context.getResources().getColor(R.color.timePickerSubmitColor));
        builder.setCancelColor(context.getResources().getColor(R.color.timePickerCancelColor));
        builder.setTitleBgColor(context.getResources().getColor(R.color.timePickerTitleBgColor));
        builder.setBgColor(context.getResources().getColor(R.color.timePickerBgColor));
        OptionsPickerView pickerView = builder.build();
        // The data is set before setSelectOptions so that the starting index refers to loaded
        // rows.
        pickerView.setPicker(data1);
        pickerView.setSelectOptions(option);
        pickerView.show();
    }

    /**
     * Two linked columns: data2.get(i) holds the second-column rows shown while row i is picked in
     * the first column. option2 indexes into data2.get(option1).
     */
    public static <T> void OptionsPickerSelect(Context context, ViewGroup view, String title, int option1, int option2, List<T> data1, List<List<T>> data2, OnOptionsSelectListener onOptionsSelectListener){
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, onOptionsSelectListener);
        builder.setDecorView(view);
        builder.setTitleText(title);
        builder.setTitleColor(context.getResources().getColor(R.color.timePickerTitleColor));
        builder.setSubmitColor(context.getResources().getColor(R.color.timePickerSubmitColor));
        builder.setCancelColor(context.getResources().getColor(R.color.timePickerCancelColor));
        builder.setTitleBgColor(context.getResources().getColor(R.color.timePickerTitleBgColor));
        builder.setBgColor(context.getResources().getColor(R.color.timePickerBgColor));
        OptionsPickerView pickerView = builder.build();
        pickerView.setPicker(data1, data2);
        pickerView.setSelectOptions(option1, option2);
        pickerView.show();
    }

    /**
     * Three linked columns: data3.get(i).get(j) lists the third-column rows under first row i and
     * second row j. This is the nesting that OptionSelectUtil.Show2 parses and writes back.
     */
    public static <T> void OptionsPickerSelect(Context context, ViewGroup view, String title, int option1, int option2, int option3, List<T> data1, List<List<T>> data2, List<List<List<T>>> data3, OnOptionsSelectListener onOptionsSelectListener){
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, onOptionsSelectListener);
        builder.setDecorView(view);
        builder.setTitleText(title);
        builder.setTitleColor(context.getResources().getColor(R.color.timePickerTitleColor));
        builder.setSubmitColor(context.getResources().getColor(R.color.timePickerSubmitColor));
        builder.setCancelColor(context.getResources().getColor(R.color.timePickerCancelColor));
        builder.setTitleBgColor(context.getResources().getColor(R.color.timePickerTitleBgColor));
        builder.setBgColor(context.getResources().getColor(R.color.timePickerBgColor));
        OptionsPickerView pickerView = builder.build();
        pickerView.setPicker(data1, data2, data3);
        pickerView.setSelectOptions(option1, option2, option3);
        pickerView.show();
    }
}
