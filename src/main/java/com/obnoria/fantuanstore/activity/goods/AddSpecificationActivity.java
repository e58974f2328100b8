/*
 * Lets the user build one product specification: a name plus a list of values shown as tags, with
 * an add tag at the end. The starting name, the starting values and the result code arrive as
 * intent extras, and initData copies the values into the tag list. Tapping the add tag opens
 * GoodsTypeActivity to enter a value (request 120), and tapping any other tag deletes it. The name
 * is chosen the same way with request 121. Submitting checks that both parts are present and
 * returns the name and the values through setResult, using the requestCode extra as the result
 * code.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.adapter.SpecificationTagAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddSpecificationActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_add_specification;
    private TextView spe_name;
    private TagFlowLayout tabView;
    /**
     * List behind the tag adapter; the "+ 请添加" add tag is kept as its last entry, so the real
     * values are every entry before it.
     */
    private List<String> tagList = new ArrayList<>();
    private List<String> speList;
    private SpecificationTagAdapter adapter;

    private String speName;
    private LinearLayout ll_spe_name;
    private TextView tv_spe_name;
    /**
     * Result code that getInputValue returns; it comes from the requestCode extra, or 123 when
     * that extra is absent.
     */
    private int requestCode;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_specification;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);
        im_back = findViewById(R.id.im_back);
        tv_add_specification = findViewById(R.id.tv_add_specification);
        spe_name = findViewById(R.id.spe_name);
        tabView = findViewById(R.id.tabView);
        adapter = new SpecificationTagAdapter(this, tagList);
        ll_spe_name = findViewById(R.id.ll_spe_name);
        tv_spe_name = findViewById(R.id.tv_spe_name);
        tabView.setAdapter(adapter);
        // Read here so that initData, which relies on them, finds them set; speList is null when
        // the caller sends no values.
        speName = getIntent().getStringExtra("speName");
        speList = getIntent().getStringArrayListExtra("speList");
        requestCode = getIntent().getIntExtra("requestCode", 123);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (!TextUtils.isEmpty(speName)) {
            ll_spe_name.setVisibility(View.VISIBLE);
            tv_spe_name.setText(speName);
            spe_name.setVisibility(View.GONE);
        } else {
            ll_spe_name.setVisibility(View.GONE);
            spe_name.setVisibility(View.VISIBLE);
        }
        // Both branches append the add tag, so the list is never empty; a null or empty speList
        // gives just that one tag.
        if (speList != null && speList.size() > 0) {
            tagList.addAll(speList);
            tagList.add("+ 请添加");
        } else {
            tagList.add("+ 请添加");
        }
        // tagList was changed in place after the adapter was built, so the tags are redrawn here.
        adapter.notifyDataChanged();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        spe_name.setOnClickListener(this);
        tv_add_specification.setOnClickListener(this);
        ll_spe_name.setOnClickListener(this);

        tabView.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, final int position, FlowLayout parent) {
                // The add tag is found by its exact text; any other tag is a value, and tapping it
                // removes that value.
                if (tagList.get(position).equals("+ 请添加")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "规格值");
                    bundle.putInt("requestCode", 120);
                    bundle.putInt("flag", 3);
                    mystartActivityForResult(GoodsTypeActivity.class,
                            bundle, 120,
                            new ResultActivityCallBackListener() {
                                @Override
                                public void callBack(int requestCode, int resultCode, Intent data) {
                                    if (null != data) {
                                        if (requestCode == 120 && resultCode == 120) {
                                            // Inserting at the add tag's index puts the new value
                                            // just before it, so the add tag stays last. For
                                            // example, [A, B, add] with add at index 2 becomes [A,
                                            // B, C, add].
                                            tagList.add(position,data.getStringExtra("content"));
                                            adapter.notifyDataChanged();
                                        }
                                    }
                                }
                            });

                } else {
                    tagList.remove(position);
                    adapter.notifyDataChanged();
                }
                return false;
            }
        });
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.spe_name:
                Bundle bundle = new Bundle();
                bundle.putString("title", "规格名称");
                bundle.putInt("requestCode", 121);
                bundle.putInt("flag", 3);
                mystartActivityForResult(GoodsTypeActivity.class,
                        bundle, 121,
                        new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if (null != data) {
                                    // Only when both the request code and the result code are 121
                                    // does the returned name replace the prompt view, which is
                                    // then hidden.
                                    if (requestCode == 121 && resultCode == 121) {
                                        ll_spe_name.setVisibility(View.VISIBLE);
                                        spe_name.setVisibility(View.GONE);
                                        tv_spe_name.setText(data.getStringExtra("content"));
                                    }
                                }
                            }
                        });
                break;
            case R.id.tv_add_specification:
                getInputValue();
                break;

            // Tapping the shown name clears it and brings the prompt back so the user can choose
            // again; until then getInputValue sees an empty name.
            case R.id.ll_spe_name:
                spe_name.setVisibility(View.VISIBLE);
                ll_spe_name.setVisibility(View.GONE);
                tv_spe_name.setText("");
                break;
        }
    }

    private void getInputValue() {
        // The name comes from tv_spe_name, which holds either the speName extra or the value
        // returned for request 121.
        String name = tv_spe_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("规格名称不能为空", Toast.LENGTH_LONG);
            return;
        }
        // A size of one means only the add tag remains, so no value has been added yet.
        if (tagList.size() <= 1) {
            ToastUtils.showToast("规格值不能为空", Toast.LENGTH_LONG);
            return;
        }
        List<String> specificationList = new ArrayList<>();
        for (String str : tagList) {
            // Skips the add tag by its text, so the returned list holds only the entered values,
            // in tag order.
            if (!str.contains("请添加")) {
                specificationList.add(str);
            }

        }
        Bundle bundle = new Bundle();
        bundle.putString("speName", name);
        // The values go under speList as a Serializable list, next to the trimmed name under
        // speName.
        bundle.putSerializable("speList", (Serializable) specificationList);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The result code is the requestCode extra (123 by default) rather than a standard result
        // constant, and the intent carries both values.
        setResult(requestCode, intent);
        onBackPressed();
    }
}
