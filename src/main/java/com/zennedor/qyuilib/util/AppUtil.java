package com.zennedor.qyuilib.util;

import android.content.Context;
import android.content.Intent;

import com.zennedor.qyuilib.base.QyBaseApplication;

import java.io.File;

/**
 * App-wide facts and working folders. The folders live in the app's external files directory
 * (the internal files directory when there is no external storage): cache/ for generated files,
 * video/ for compressed videos.
 */
public class AppUtil {

    public static String getAppPackageName() {
        return QyBaseApplication.getContext().getPackageName();
    }

    /**
     * Sends the app to the background by opening the launcher.
     */
    public static void BackHomeApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Creates the working folders if missing.
     */
    public static void CreateFilePath() {
        // Results are ignored; mkdirs also returns false when the folder already exists.
        new File(getCachePath()).mkdirs();
        new File(getVideoPath()).mkdirs();
    }

    public static String getCachePath() {
        return new File(getRootDir(), "cache").getAbsolutePath();
    }

    public static String getVideoPath() {
        return new File(getRootDir(), "video").getAbsolutePath();
    }

    private static File getRootDir() {
        Context context = QyBaseApplication.getContext();
        // Null when shared storage is not available. The folders can then move between calls as
        // storage comes and goes; neither location needs a permission.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
