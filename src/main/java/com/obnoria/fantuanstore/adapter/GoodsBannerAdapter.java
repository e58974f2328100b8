/*
 * Fills each banner page with a goods image loaded from the API host plus the item's path, and
 * shows the play button only for video items.
 */
package com.obnoria.fantuanstore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zennedor.qyuilib.image.ImageLoad;
import com.stx.xhb.xbanner.XBanner;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.GoodsBannerEntity;

public class GoodsBannerAdapter implements XBanner.XBannerAdapter {
    private Context context;
    public GoodsBannerAdapter(Context mcontext) {
        this.context=mcontext;
    }

    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // The model must be a GoodsBannerEntity; a path of /a.jpg loads Api.HOST followed by
        // /a.jpg.
        GoodsBannerEntity item=(GoodsBannerEntity)model;
        ImageView im_content=view.findViewById(R.id.im_content);
        ImageView play_btn=view.findViewById(R.id.play_btn);
        ImageLoad.showImage(context,im_content, Api.HOST+item.getPath());
        // Both branches set visibility explicitly, so any earlier state of the button is
        // overwritten.
        if (item.getType().equals("video")){
            play_btn.setVisibility(View.VISIBLE);
        }else {
            play_btn.setVisibility(View.GONE);
        }
    }
}
