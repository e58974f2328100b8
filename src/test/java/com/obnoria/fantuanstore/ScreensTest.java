/*
 * Boots a fresh Phone, logs in, seeds one set-meal order and one set-meal goods on the server,
 * then launches every activity the package manager lists, each with one shared bundle of extras.
 * Each launch runs inside its own try, so a crash is recorded and the loop goes on. Every failure
 * is kept under the activity's short class name, so one assertion reports all of them together.
 */
package com.obnoria.fantuanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest comes up, logged in, with the extras it needs: its layout has the ids its class looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    @Test
    public void everyScreenComesUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        phone.logIn();
        // The two ids exist so that a screen reading "id" finds a real record, whichever kind it
        // loads.
        String order = phone.server.addOrder(ShopServer.DEMO_PHONE, "setMeal", 1, 20);
        String goods = phone.server.addGoods(ShopServer.DEMO_PHONE, "setMeal", "套餐", 20);
        List<String> failed = new ArrayList<>();
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // Keeps the text after the last dot, e.g.
            // com.obnoria.fantuanstore.activity.MainActivity gives MainActivity.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            Bundle extras = new Bundle();
            // A class whose short name contains "Order" gets the order id; every other class gets
            // the goods id.
            extras.putString("id", name.contains("Order") ? order : goods);
            // Every screen gets the same superset of extras, including a picture URL on the test
            // server.
            extras.putString("lat", "39.9");
            extras.putString("lon", "116.4");
            extras.putString("type", "添加商品");
            extras.putSerializable("shopInfo", new HomeEntity.DataBean.ShopBean());
            extras.putStringArrayList("qy_image_urls", new ArrayList<>(List.of(phone.server.baseUrl() + "none.png")));
            try {
                Activity a = phone.launch(new Intent().setClassName(app, info.name).putExtras(extras));
                // Runs the phone for 300 ms before the check, so that work started on launch also
                // fails inside this try.
                phone.run(300);
                if (a.findViewById(android.R.id.content) == null) {
                    failed.add(name + ": no content");
                }
                // Finishing and running 50 ms tears each screen down before the next launch.
                a.finish();
                phone.run(50);
            } catch (Throwable t) {
                failed.add(name + ": " + t);
            }
        }
        // Guards against a manifest read that finds almost nothing, which would let the loop pass
        // with no screens tried.
        assertTrue(activities.length > 40);
        // With no failures the join is "", so any failure shows up in full in the assertion
        // message.
        assertEquals("", String.join("\n", failed));
    }
}
