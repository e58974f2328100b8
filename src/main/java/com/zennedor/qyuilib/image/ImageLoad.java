/*
 * showImage tags the view with its address, answers at once from the cache or for an empty
 * address, and otherwise shows the placeholder and hands the work to a pool of three threads.
 * There load picks the network or the file path, decodes through sampled bounds or falls back to a
 * video frame, and caches any bitmap by address. The result is posted to the main thread, which
 * applies it only if the view's tag still holds that address.
 */
package com.zennedor.qyuilib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zennedor.qyuilib.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads an image into an ImageView off the main thread: http(s) addresses (fetched with OkHttp),
 * file paths, and a local video file (its first frame). The placeholder shows while loading, the
 * error image when the address is empty or cannot be read. Decoded bitmaps are kept in a small
 * memory cache; when a view is given a new address before the old one arrives, the old result is
 * dropped.
 */
public class ImageLoad {

    /**
     * Longer-side target in pixels: video frames are scaled to fit it, while decoded images are
     * only sampled toward it and can come out up to twice this.
     */
    private static final int MAX_SIDE = 1280;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Sized in bytes, since sizeOf returns each bitmap's byte count: an eighth of the heap limit,
     * so a 256 MB heap allows 32 MB of bitmaps.
     */
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static void showImage(Context context, ImageView imageView, String url) {
        showImage(context, imageView, R.drawable.qy_image_placeholder, R.drawable.qy_image_error, url);
    }

    public static void showImage(Context context, final ImageView imageView, int placeholderRes,
                                 final int errorRes, final String url) {
        // Tagged before either early return, so a load still running for an earlier address sees
        // the mismatch and is dropped even when the new address is empty or cached.
        imageView.setTag(R.id.qy_image_url, url);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(errorRes);
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholderRes);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    // Any exception, network or decoding, ends as null and so as the error image.
                    bitmap = load(url);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    // Failures are not cached, so a later call for the same address tries again.
                    cache.put(url, result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another address while this one loaded, for
                        // example when reused in a list.
                        if (!url.equals(imageView.getTag(R.id.qy_image_url))) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else {
                            imageView.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) throws IOException {
        // Prefix match is case-sensitive; every other address is treated as a file path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx answer or a missing body yields null rather than an exception.
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                return decode(body.bytes());
            }
        }
        File file = new File(url);
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // Zero bounds mean BitmapFactory could not read the file as an image, so it is tried as a
        // video.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return videoFrame(file.getAbsolutePath());
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), sampled(bounds));
    }

    /**
     * The first frame of a local video, or null when the file is no video.
     */
    private static Bitmap videoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            int side = Math.max(frame.getWidth(), frame.getHeight());
            if (side > MAX_SIDE) {
                // A 1920x1080 frame gives scale 1280/1920, about 0.667, and becomes 1280x720.
                float scale = (float) MAX_SIDE / side;
                frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                        Math.round(frame.getHeight() * scale), true);
            }
            return frame;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // Bytes BitmapFactory cannot read leave zero bounds and give null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, sampled(bounds));
    }

    /**
     * Decode options that shrink by powers of two until the longer side is under 2 * MAX_SIDE.
     */
    private static BitmapFactory.Options sampled(BitmapFactory.Options bounds) {
        int sample = 1;
        // For a 5000 px side: 5000/2 = 2500 passes, so sample becomes 2; 5000/4 = 1250 stops,
        // decoding about 2500 px. A 2000 px side stays at sample 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return options;
    }
}
