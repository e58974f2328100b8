/*
 * Renders shop tag strings in a flow layout, giving the literal "+ 自定义" entry its own add-style
 * layout and every other string the ordinary tag layout.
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

public class ShopInfoTagAdapter extends TagAdapter<String> {
    private LayoutInflater inflater;

    public ShopInfoTagAdapter(Context context, List<String> data) {
        super(data);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // Matching is exact, so only that literal gets the add layout, whose root must be a
        // TextView; other strings go into the tv_content child.
        if (s.equals("+ 自定义")) {
            // Inflating against parent without attaching lets the parent's layout parameters apply
            // while the flow layout adds the view itself.
            TextView textView = (TextView) inflater.inflate(R.layout.add_shop_tyop_layout, parent, false);
            textView.setText(s);
            return textView;
        } else {
            View view = inflater.inflate(R.layout.shop_type_tag_item_layout, parent, false);
            TextView tv_content = view.findViewById(R.id.tv_content);
            tv_content.setText(s);
            return view;
        }
    }
}
