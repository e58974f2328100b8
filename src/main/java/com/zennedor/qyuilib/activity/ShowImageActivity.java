/*
 * Image viewer whose Show packs the list and start position into the intent. onCreate reads them
 * back and clamps the position, and a ViewPager builds one full-screen ImageView per page on
 * demand. The counter is refreshed on each page change and once at start.
 */
package com.zennedor.qyuilib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennedor.qyuilib.R;
import com.zennedor.qyuilib.image.ImageLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of images (addresses or local paths) with an "n/total" counter; a tap on an
 * image closes it.
 */
public class ShowImageActivity extends Activity {

    /**
     * Extra keys shared by Show and onCreate; renaming one side alone loses the data.
     */
    private static final String EXTRA_URLS = "qy_image_urls";
    private static final String EXTRA_POSITION = "qy_image_position";

    private List<String> urls;
    private TextView tv_index;

    /**
     * Opens the viewer at position (clamped to the list).
     */
    public static void Show(Context context, List<String> urls, int position) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        // Copies the list into an ArrayList because the intent stores only ArrayList<String>; a
        // null list throws NullPointerException here.
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(urls));
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qy_activity_show_image);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // Clamps to 0..size-1: with 5 urls a requested 7 becomes 4 and -2 becomes 0, and an empty
        // list gives max(0, min(p, -1)) = 0 with no pages. The list extra is required, since a
        // missing one leaves urls null and size() throws.
        int position = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), urls.size() - 1));

        ViewPager pager = findViewById(R.id.qy_view_pager);
        tv_index = findViewById(R.id.qy_tv_index);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                showIndex(p);
            }
        });
        pager.setCurrentItem(position, false);
        // Called directly so the counter is filled even when no page-change event comes for the
        // first page.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Positions are 0-based, so the third of 5 pages shows "3/5"; an empty list shows no text.
        tv_index.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView itself, which is what instantiateItem
            // returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(ShowImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The pager builds pages lazily as they come near the screen, and each page loads its
            // image again when it is rebuilt after destroyItem.
            ImageLoad.showImage(ShowImageActivity.this, imageView, urls.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
