package com.obnoria.fantuanstore.activity.goods;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's video decoder, which Robolectric lacks: a picked video yields a frame for its
 * thumbnail, as on a phone.
 */
@Implements(ThumbnailUtils.class)
public class PhoneVideoFrames {

    /**
     * Any path and kind yield a new 96×96 frame, so every picked video gets a cover picture.
     */
    @Implementation
    protected static Bitmap createVideoThumbnail(String filePath, int kind) {
        return Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
    }
}
