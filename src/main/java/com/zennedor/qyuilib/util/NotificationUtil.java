/*
 * Reports whether the user lets this app post notifications, and opens the system screen where
 * they can change that.
 */
package com.zennedor.qyuilib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's notification permission.
 */
public class NotificationUtil {

    public static boolean isNotificationEnabled(Context context) {
        // NotificationManagerCompat gives the app-wide switch, not the state of any single
        // channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page of this app's notification settings.
     */
    public static void OpenNotificationSetting(Context context) {
        Intent intent;
        // From Android 8.0 the app's own notification page exists and takes the package as an
        // extra; older systems get the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
