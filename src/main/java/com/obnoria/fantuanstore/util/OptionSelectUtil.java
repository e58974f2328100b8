/*
 * Opens option pickers for a TextView and preselects the row that matches the text it already
 * shows. Show1 and Show3 handle a single list. Show1 writes the chosen item back itself, while
 * Show3 passes the selection to the caller's listener. Show2 handles three linked levels, stored
 * in the text in the form "a-b-c". All three delegate styling and display to
 * OptionsPickerSelectUtil.
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

// 选项选择器工具类
public class OptionSelectUtil {

    /**
     * Example: with data ["x","y","z"] and text "y", the picker opens on index 1. Empty or
     * unmatched text opens on index 0.
     */
    public static void Show1(Context context, ViewGroup view, String title, List<String> data, TextView tvContent){
        String spStr = tvContent.getText().toString().trim();
        int pos = 0;
        if (!TextUtils.isEmpty(spStr)){
            for (int i = 0; i < data.size(); i++) {
                if (spStr.equals(data.get(i))){
                    pos = i;
                    break;
                }
            }
        }
        OptionsPickerSelectUtil.OptionsPickerSelect(context, view, title, pos, data, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvContent.setText(data.get(options1));
            }
        });
    }

    public static void Show3(Context context, ViewGroup view, String title, List<String> list, TextView tvContent, OnOptionsSelectListener onOptionsSelectListener){
        String spStr = tvContent.getText().toString().trim();
        // Both branches open the picker. The match search runs only when there is text and the
        // list is non-empty; otherwise the first row is preselected.
        if (!TextUtils.isEmpty(spStr) && list.size() > 0) {
            int pos = 0;
            for (int i = 0; i < list.size(); i++) {
                if (spStr.equals(list.get(i))) {
                    pos = i;
                    break;
                }
            }
            OptionsPickerSelectUtil.OptionsPickerSelect(context, view, title, pos, list, onOptionsSelectListener);
        }else {
            int pos = 0;
            OptionsPickerSelectUtil.OptionsPickerSelect(context, view, title, pos, list, onOptionsSelectListener);
        }
    }

    public static void Show2(Context context, ViewGroup view, String title, List<String> data1, List<List<String>> data2, List<List<List<String>>> data3, TextView tvContent){
        String spStr = tvContent.getText().toString().trim();
        int pos = 0;
        int pos1 = 0;
        int pos2 = 0;
        if (!TextUtils.isEmpty(spStr)){
            // Text without a dash leaves all three positions at 0.
            if (spStr.contains("-")){
                String[] strs = spStr.split("-");
                // Example: text "b-q-r" with data1 ["a","b"] sets pos to 1. An unmatched part
                // leaves its position at 0, and the next level is then searched under index 0.
                for (int i = 0; i < data1.size(); i++) {
                    if (strs[0].equals(data1.get(i))){
                        pos = i;
                        break;
                    }
                }
                // Only the sublists under the chosen parents are searched, since names repeat
                // under several parents.
                List<String> strings = data2.get(pos);
                for (int j = 0; j < strings.size(); j++) {
                    if (strs[1].equals(strings.get(j))){
                        pos1 = j;
                        break;
                    }
                }
                List<String> list = data3.get(pos).get(pos1);
                for (int k = 0; k < list.size(); k++) {
                    if (strs[2].equals(list.get(k))){
                        pos2 = k;
                        break;
                    }
                }
            }
        }

        OptionsPickerSelectUtil.OptionsPickerSelect(context, view, title, pos, pos1, pos2, data1, data2, data3, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Rebuilds the text in the same dash-joined form that the parsing above reads, so
                // reopening the picker lands on the same rows.
                tvContent.setText(data1.get(options1) + "-" + data2.get(options1).get(option2) + "-" + data3.get(options1).get(option2).get(options3));
            }
        });
    }
}
