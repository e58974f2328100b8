/*
 * Launches the map screens behind a location-permission check. getLocation opens LoctionActivity
 * for a result with request code 180, optionally seeded with a starting coordinate. navigation
 * opens NavigationActivity after checking the coordinate strings. Each method launches at once
 * when permission is already held, or otherwise from the granted callback of
 * QyPermissionUtil.requestPermission, and shows a toast when permission is denied. The context
 * passed in must be an Activity, because both paths cast it to start the screen.
 */
package com.obnoria.fantuanstore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.zennedor.qyuilib.permission.QyPermissionCallBackLisener;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.activity.map.LoctionActivity;
import com.obnoria.fantuanstore.activity.map.NavigationActivity;

public class startLocationUtil {

    /**
     * 获取定位，返回经纬度
     *
     * @param context
     */
    public static void getLocation(Context context, FragmentManager fragmentManager, double lat, double lon) {
        if (QyPermissionUtil.checkPermission(context, QyPermissionUtil.location_permissions)) {
            Intent intent = new Intent(context, LoctionActivity.class);
            // Coordinates are sent as strings only when both are strictly positive. For example,
            // lat 31.2 and lon 121.5 are sent, while lat -33.9 or 0 sends no extras. The chosen
            // location comes back to the calling Activity's onActivityResult under request code
            // 180.
            if (lat > 0 && lon > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("lat", "" + lat);
                bundle.putString("lon", "" + lon);
                intent.putExtras(bundle);
            }
            ((Activity) context).startActivityForResult(intent, 180);
        } else {
            // The fragment manager is handed to the permission helper; the code inside granted
            // repeats the launch branch above.
            QyPermissionUtil.requestPermission(context, fragmentManager,
                    QyPermissionUtil.location_permissions, new QyPermissionCallBackLisener() {
                        @Override
                        public void granted() {
                            Intent intent = new Intent(context, LoctionActivity.class);
                            if (lat > 0 && lon > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("lat", "" + lat);
                                bundle.putString("lon", "" + lon);
                                intent.putExtras(bundle);
                            }
                            ((Activity) context).startActivityForResult(intent, 180);
                        }

                        @Override
                        public void denied() {
                            // Long toast here; the denial in navigation uses a short one.
                            ToastUtils.showToast("请打开定位权限再试", Toast.LENGTH_LONG);
                        }
                    });
        }

    }


    /**
     * The original strings, not the parsed doubles, go into the extras along with the address. An
     * empty or non-numeric value shows the coordinate-error toast instead of navigating.
     */
    public static void navigation(Context context, FragmentManager fragmentManager, String lat, String lon, String address) {
        Log.v("map", "定位lat=" + lat + "----lon=" + lon);
        if (QyPermissionUtil.checkPermission(context, QyPermissionUtil.location_permissions)) {
            try {
                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                    ToastUtils.showToast("经纬度异常", Toast.LENGTH_LONG);
                    return;
                }
                // 校验经纬度格式，非数字时进入异常提示
                double vLat = Double.parseDouble(lat);
                double vLon = Double.parseDouble(lon);
                Intent intent = new Intent(context, NavigationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("lat", lat);
                bundle.putString("lon", lon);
                bundle.putString("address", address);
                intent.putExtras(bundle);
                ((Activity) context).startActivity(intent);
            } catch (Exception e) {
                // The catch takes any Exception. A NumberFormatException from text like "abc" ends
                // here, and so does a failed Activity cast or launch.
                ToastUtils.showToast("经纬度异常", Toast.LENGTH_LONG);
            }

        } else {
            // The same checks run after the user grants permission.
            QyPermissionUtil.requestPermission(context, fragmentManager,
                    QyPermissionUtil.location_permissions, new QyPermissionCallBackLisener() {
                        @Override
                        public void granted() {
                            try {
                                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                                    ToastUtils.showToast("经纬度异常", Toast.LENGTH_LONG);
                                    return;
                                }
                                // 校验经纬度格式，非数字时进入异常提示
                                double vLat = Double.parseDouble(lat);
                                double vLon = Double.parseDouble(lon);
                                Intent intent = new Intent(context, NavigationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("lat", lat);
                                bundle.putString("lon", lon);
                                bundle.putString("address", address);
                                intent.putExtras(bundle);
                                ((Activity) context).startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast("经纬度异常", Toast.LENGTH_LONG);
                            }

                        }

                        @Override
                        public void denied() {
                            ToastUtils.showToast("请打开定位权限再试", Toast.LENGTH_SHORT);
                        }
                    });
        }
    }


}
