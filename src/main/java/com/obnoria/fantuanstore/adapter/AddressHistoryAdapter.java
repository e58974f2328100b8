/*
 * Supplies the flow-layout tag views for a list of address strings, turning each string into its
 * own text view built from the address history layout.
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

public class AddressHistoryAdapter extends TagAdapter<String> {
    private LayoutInflater inflater;
    public AddressHistoryAdapter(Context context, List<String> data) {
        super(data);
        inflater=LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // Inflated without a parent, so the layout's root must itself be a TextView for the cast
        // to hold; each call builds a fresh view.
        TextView view=(TextView)inflater.inflate(R.layout.address_history_layout,null);
        view.setText(s);
        return view;
    }
}
