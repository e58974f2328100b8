/*
 * Tints the image an ImageView already shows with a single color.
 */
package com.obnoria.fantuanstore.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class AppDrawableUtil {

    public static void setImageViewColor(ImageView imageView, int color) {
        // mutate() keeps the tint off other views that share this drawable's state. The view must
        // already hold a drawable.
        Drawable wrappedDrawable = DrawableCompat.wrap(imageView.getDrawable().mutate());
        DrawableCompat.setTint(wrappedDrawable, color);
        imageView.setImageDrawable(wrappedDrawable);
    }
}
