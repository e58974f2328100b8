/*
 * One pick runs through a short-lived fragment. pick() adds it with its arguments and listener,
 * and onCreate() sends the picker intent. onActivityResult() then removes the fragment, gathers
 * the chosen URIs, trims them to maxCount and starts a worker thread. The worker copies each URI
 * with copyToLocal() and posts the list back through a main-looper Handler. The listener lives
 * only in a field, never in the arguments, so it does not survive the fragment being rebuilt from
 * saved state.
 */
package com.zennedor.qyuilib.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The headless fragment behind ImageSelectUtil, VideoSelectUtil and ImageSelectAdapter: it opens
 * the phone's own picker (ACTION_GET_CONTENT) for a result, copies each picked item into the app's
 * cache folder (AppUtil.getCachePath()/select) off the main thread, and hands the copies back on
 * the main thread as LocalMedia whose path, androidQToPath, compressPath and cutPath are all the
 * local copy. A cancelled pick calls nothing.
 */
public class QyMediaPickFragment extends Fragment {

    private static final String TAG = "qy_media_pick_fragment";
    /**
     * Lets onActivityResult tell the answer to its own picker intent from any other result.
     */
    private static final int REQUEST_CODE = 0x52;

    /**
     * Null once a result has been taken, or when the system rebuilds the fragment.
     */
    private OnResultCallbackListener listener;

    /**
     * Picks up to maxCount items of mimeType ("image/*" or "video/*") through the fragment manager.
     */
    public static void pick(FragmentManager fm, String mimeType, int maxCount, OnResultCallbackListener listener) {
        QyMediaPickFragment fragment = new QyMediaPickFragment();
        Bundle args = new Bundle();
        args.putString("mimeType", mimeType);
        args.putInt("maxCount", maxCount);
        fragment.setArguments(args);
        fragment.listener = listener;
        // The fragment has no view, and commitAllowingStateLoss lets the pick start even after the
        // host has saved its state.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Recreated by the system after the asker went away: nobody to answer.
            remove();
            return;
        }
        String mimeType = requireArguments().getString("mimeType");
        // Any maxCount above 1 turns on multi-select; the picker sets no upper limit, so
        // onActivityResult cuts the excess.
        boolean multiple = requireArguments().getInt("maxCount") > 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // CATEGORY_OPENABLE restricts choices to items that openInputStream can read.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The listener is taken and cleared first, so this fragment answers at most once.
        final OnResultCallbackListener l = listener;
        listener = null;
        // The context and arguments are read before remove() detaches the fragment; the
        // application context is kept because the worker thread outlives it.
        final Context context = requireContext().getApplicationContext();
        final String mimeType = requireArguments().getString("mimeType");
        int maxCount = requireArguments().getInt("maxCount");
        remove();
        if (resultCode != Activity.RESULT_OK || data == null || l == null) {
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        // A multi-select answer comes as ClipData and a single one in getData(). ClipData wins
        // when both are set, and items without a URI are skipped.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Drops items from the end: with maxCount 1 and three picks, only the first stays.
        while (uris.size() > maxCount) {
            uris.remove(uris.size() - 1);
        }
        if (uris.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalMedia> result = new ArrayList<>();
                for (int i = 0; i < uris.size(); i++) {
                    // The index keeps file names apart when several copies fall in the same
                    // millisecond.
                    String path = copyToLocal(context, uris.get(i), mimeType, i);
                    if (path != null) {
                        // Items that fail to copy are left out, so the list can be shorter than
                        // the pick.
                        result.add(new LocalMedia(path, path, path, path));
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is told only when at least one copy succeeded.
                        if (result.isEmpty()) {
                            ToastUtils.showToast("读取文件失败", Toast.LENGTH_LONG);
                        } else {
                            l.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void remove() {
        // Skips the transaction when the fragment is no longer attached to a manager.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Copies the picked item into the cache folder; the local path, or null when it cannot be read.
     */
    private static String copyToLocal(Context context, Uri uri, String mimeType, int index) {
        String type = context.getContentResolver().getType(uri);
        String ext = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        if (ext == null) {
            String last = uri.getLastPathSegment();
            int dot = last != null ? last.lastIndexOf('.') : -1;
            ext = dot >= 0 ? last.substring(dot + 1) : (mimeType.startsWith("video") ? "mp4" : "jpg");
        }
        File dir = new File(AppUtil.getCachePath(), "select");
        // An existing folder is fine; if it cannot be made, opening the output fails with an
        // IOException and null is returned.
        dir.mkdirs();
        File out = new File(dir, "qy_" + System.currentTimeMillis() + "_" + index + "." + ext);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // A null stream from the resolver counts as unreadable.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            // The partial copy is deleted. SecurityException covers URIs this app is not allowed
            // to read.
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }
}
