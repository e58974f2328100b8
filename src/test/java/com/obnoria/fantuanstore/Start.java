package com.obnoria.fantuanstore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (`mvn -q test-compile exec:java`): the replacement shop server on 127.0.0.1, Api.HOST pointed at it,
 * the launcher activity run in Robolectric in real time for -Dstart.seconds (default 6; below 0 until killed);
 * prints the texts of the screen it reaches and writes target/start.png.
 */
public final class Start {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Launcher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {
        @Test
        public void run() throws Exception {
            Phone phone = Phone.boot();
            System.out.println("shop server: " + Api.HOST);
            phone.launch();
            long seconds = Long.getLong("start.seconds", 6);
            if (seconds < 0) {
                phone.run(Long.MAX_VALUE / 2);
            }
            phone.run(seconds * 1000);
            Activity a = phone.top();
            System.out.println("screen: " + a.getClass().getName());
            for (String text : phone.texts()) {
                System.out.println("  " + text);
            }
            View root = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            phone.shutdown();
        }
    }
}
