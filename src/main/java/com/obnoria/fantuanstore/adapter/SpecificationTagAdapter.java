/*
 * Renders specification tags in a flow layout, where the literal "+ 请添加" entry becomes an
 * add-style text view and every other string uses the ordinary tag layout.
 */
package com.obnoria.fantuanstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnoria.fantuanstore.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class SpecificationTagAdapter extends TagAdapter<String> {
    private LayoutInflater inflater;

    public SpecificationTagAdapter(Context context, List<String> data) {
        super(data);
        inflater=LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // Only an exact match with that literal takes the add branch, whose layout root must be a
        // TextView; all other strings are written into tv_content.
        if (!s.equals("+ 请添加")){
            View view=inflater.inflate(R.layout.shop_type_tag_item_layout,parent,false);
            TextView tv_content=view.findViewById(R.id.tv_content);
            tv_content.setText(s);
            return view;
        }else {
            TextView textView=(TextView)inflater.inflate(R.layout.spe_add_shop_tyop_layout,parent,false);
            textView.setText(s);
            return textView;
        }

    }
}
