/*
 * Shows a QR code for a newly created receivable, with the shop's logo and name. It gets the shop
 * and order id through the "shopInfo" and "id" extras from ReceivablesActivity. Its buttons go
 * back, start another receivable, or open the order list in MainActivity. Both forward buttons
 * start the next screen and then close this one.
 */
package com.obnoria.fantuanstore.activity.index;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.util.QyDisplayUtil;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.util.QRCodeUtil;
import com.obnoria.fantuanstore.view.GardenImage;

public class ReceivablesQRActivity extends QyBaseActivity implements View.OnClickListener {
    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private ImageView im_content;
    private ImageView order_list;
    private ImageView im_shoukuan;
    private HomeEntity.DataBean.ShopBean shopInfo;
    private TextView tv_shop_name;
    private GardenImage shop_logo;
    /**
     * Order id from ReceivablesActivity; initData prefixes it with "fantuan-" to make the QR
     * payload.
     */
    private String id;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_receivables_qr;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar,true);
        im_back = findViewById(R.id.im_back);
        im_content = findViewById(R.id.im_content);
        order_list = findViewById(R.id.order_list);
        im_shoukuan = findViewById(R.id.im_shoukuan);
        shopInfo = (HomeEntity.DataBean.ShopBean) getIntent().getSerializableExtra("shopInfo");
        id = getIntent().getStringExtra("id");
        shop_logo = findViewById(R.id.shop_logo);
        tv_shop_name = findViewById(R.id.tv_shop_name);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Builds a square bitmap 260dp on each side, drawn black on white, with the encoding and
        // the two extra options passed straight through to QRCodeUtil.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap("fantuan-" + id,
                QyDisplayUtil.dp2px(this, 260f),
                QyDisplayUtil.dp2px(this, 260f),
                "UTF-8", "H", "5",
                Color.parseColor("#000000"),
                Color.parseColor("#ffffff"));
        im_content.setImageBitmap(bitmap);
        // The shop's logo value is appended to Api.HOST to form the image address.
        ImageLoad.showImage(this,shop_logo, Api.HOST + shopInfo.getLogo());
        // A null or empty shop name shows as blank text.
        tv_shop_name.setText(TextUtils.isEmpty(shopInfo.getName()) ? "" : shopInfo.getName());
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        order_list.setOnClickListener(this);
        im_shoukuan.setOnClickListener(this);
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
            case R.id.im_shoukuan:
                Bundle bundle = new Bundle();
                bundle.putSerializable("shopInfo",shopInfo);
                // Reopens the entry screen with the same shop so another amount can be collected,
                // then closes this QR screen.
                mystartActivity(ReceivablesActivity.class,bundle);
                onBackPressed();
                break;
            case R.id.order_list:
                bundle = new Bundle();
                // Passes position 2 and the flag text to MainActivity, which reads them to decide
                // what it shows.
                bundle.putInt("position",2);
                bundle.putString("flag","线下");
                mystartActivity(MainActivity.class,bundle);
                onBackPressed();
                break;
        }
    }
}
