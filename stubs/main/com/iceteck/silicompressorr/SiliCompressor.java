/*
 * Stand-in for SiliCompressor (com.iceteck.silicompressorr): no transcoder here, so
 * compressVideo copies the video into the destination folder (made if missing) under a new name
 * with the same extension, and returns the copy's path. The source may be a path or a file: URI;
 * a malformed URI throws URISyntaxException. If the copy fails the source path is returned, so the
 * caller uploads the original file.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class SiliCompressor {

    private static final String TAG = "SiliCompressor";

    private SiliCompressor() {
    }

    /**
     * The context is ignored and each call gives a new object; the library's with() keeps a single
     * instance.
     */
    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File source = videoFilePath.startsWith("file:") ? new File(new URI(videoFilePath)) : new File(videoFilePath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : ".mp4";
        File dir = new File(destinationDir);
        File target = new File(dir, "VIDEO_" + System.currentTimeMillis() + extension);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "copy failed, keeping the original: " + e);
            target.delete();
            return source.getAbsolutePath();
        }
    }
}
