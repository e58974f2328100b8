// Stand-in for XUpdate (com.xuexiang.xupdate), needing no init: newBuild(context).updateUrl(url)
// .updateParser(parser).update() GETs the URL with OkHttp off the main thread, hands the body to the
// parser on the main thread, and when the parser's UpdateEntity has an update shows a plain prompt
// (version, size, content). When there is none it shows nothing: the app's parser tells the user
// itself. 升级 hands the download URL to the phone (ACTION_VIEW); installing is the phone's part.
// For an ignorable update, 忽略此版本 stops the prompt for that version.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the update answer with its own OkHttp GET, where the library fetches through the
 * IUpdateHttpService the app registers at init; 升级 opens the download URL in another app instead
 * of the library's own download and install of the file.
 */
public final class XUpdate {
    private static final String TAG = "XUpdate";
    private static final String PREFS = "xupdate";
    private static final String KEY_IGNORED = "ignored_version";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private String mUpdateUrl;
        private IUpdateParser mUpdateParser;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        public Builder updateParser(IUpdateParser updateParser) {
            mUpdateParser = updateParser;
            return this;
        }

        public void update() {
            if (TextUtils.isEmpty(mUpdateUrl) || mUpdateParser == null) {
                Log.e(TAG, "update url or parser missing");
                return;
            }
            Request request = new Request.Builder().url(mUpdateUrl).get().build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "update check failed: " + mUpdateUrl, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String body;
                    try {
                        if (!response.isSuccessful() || response.body() == null) {
                            Log.e(TAG, "update check failed: HTTP " + response.code());
                            return;
                        }
                        body = response.body().string();
                    } finally {
                        response.close();
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            parse(body);
                        }
                    });
                }
            });
        }

        private void parse(String json) {
            try {
                onUpdateEntity(mUpdateParser.parseJson(json));
            } catch (Exception e) {
                Log.e(TAG, "update answer not understood", e);
            }
        }

        private void onUpdateEntity(final UpdateEntity entity) {
            if (entity == null || !entity.isHasUpdate()) {
                return;
            }
            final SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (entity.isIgnorable() && TextUtils.equals(entity.getVersionName(), prefs.getString(KEY_IGNORED, null))) {
                return;
            }
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            StringBuilder message = new StringBuilder();
            message.append("新版本大小：").append(formatSize(entity.getSize()));
            if (!TextUtils.isEmpty(entity.getUpdateContent())) {
                message.append("\n\n").append(entity.getUpdateContent());
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                    .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                    .setMessage(message)
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(entity.getDownloadUrl());
                        }
                    })
                    .setNegativeButton("取消", null);
            if (entity.isIgnorable()) {
                dialog.setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putString(KEY_IGNORED, entity.getVersionName()).apply();
                    }
                });
            }
            dialog.show();
        }

        private void download(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "nothing on the phone opens " + url, e);
            }
        }

        private static String formatSize(long kb) {
            if (kb >= 1024) {
                return String.format(Locale.CHINA, "%.1fM", kb / 1024f);
            }
            return kb + "K";
        }
    }
}
