/*
 * Renders each specification string as a tag in a flow layout, all with the same item layout and
 * the text in its tv_content child.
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

public class SpeListTagAdapter extends TagAdapter<String> {
    private LayoutInflater inflater;
    public SpeListTagAdapter(Context context, List<String> data) {
        super(data);
        inflater=LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // Passing parent with attach false keeps the parent's layout parameters; the flow layout
        // attaches the view itself.
        View view=inflater.inflate(R.layout.shop_tyoe_tag_item_layout,parent,false);
        TextView tv_content=view.findViewById(R.id.tv_content);
        tv_content.setText(s);
        return view;
    }
}
