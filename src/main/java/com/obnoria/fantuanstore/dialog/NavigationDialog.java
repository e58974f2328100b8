/*
 * Offers a bottom sheet where the user picks one of three external map apps for driving directions
 * from the current position to a given address and latitude/longitude. Show checks location
 * permission first: if granted it shows the sheet at once; otherwise it requests permission and
 * shows the sheet only from the granted callback. Each choice dismisses the sheet and checks by
 * package name that the app is installed. It then builds a deep-link Intent for that app and
 * starts it, or shows a toast when the app is missing.
 */
package com.obnoria.fantuanstore.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.zennedor.qyuilib.dialog.QyBaseDialog;
import com.zennedor.qyuilib.dialog.QyViewHolder;
import com.zennedor.qyuilib.permission.QyPermissionCallBackLisener;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.R;

import java.net.URISyntaxException;
import java.util.List;

public class NavigationDialog extends QyBaseDialog {

    /**
     * Coordinates stay as strings and are parsed with Double.parseDouble only when a map option is
     * tapped, so a non-numeric value throws at that moment, not at construction.
     */
    private String address;
    private String lat;
    private String lon;

    private Context context;

    public NavigationDialog(Context context, String address, String lat, String lon) {
        super(context, R.style.bottom_dialog, R.layout.navigation_dialog);
        this.context = context;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Both branches build and show the dialog the same way; on the denied path only a toast
     * appears.
     */
    public static void Show(final Context context, FragmentManager manager, String address, String lat, String lon) {
        boolean checkPermission = QyPermissionUtil.checkPermission(context, QyPermissionUtil.location_permissions);
        if (checkPermission) {
            NavigationDialog dialog = new NavigationDialog(context, address, lat, lon);
            dialog.setGravity(Gravity.BOTTOM);
            dialog.show();
        } else {
            QyPermissionUtil.requestPermission(
                    context, manager, QyPermissionUtil.location_permissions,
                    new QyPermissionCallBackLisener() {
                        @Override
                        public void granted() {
                            NavigationDialog dialog = new NavigationDialog(context, address, lat, lon);
                            dialog.setGravity(Gravity.BOTTOM);
                            dialog.show();
                        }

                        @Override
                        public void denied() {
                            ToastUtils.showToast("未获取到定位权限", Toast.LENGTH_LONG);
                        }
                    }
            );
        }
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        // Each map handler dismisses the sheet before launching, so the sheet is already gone when
        // the other app opens.
        holder.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                goToGaode(address, lat, lon);
            }
        });

        holder.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                baidu(address, lat, lon);
            }
        });

        holder.setOnClickListener(R.id.tv_tenxun, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                tenXun(address, lat, lon);
            }
        });

        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Walks the full installed-package list fetched with flags 0 and stops at the first exact
     * package-name match. A null list yields false.
     */
    public boolean isInstalled(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        boolean flag = false;
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                if (packageInfo.packageName.equals(packageName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    //调起百度导航，com.baidu.BaiduMap得百度地图的包名，就是启动百度地图用的包名
    private void baidu(String address, String lat, String lon) {
        // The Poi only bundles the address and LatLng, which are read back below when the URI is
        // built.
        Poi poi = new Poi(address, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        boolean installed = isInstalled("com.baidu.BaiduMap");
        if (installed) {
            Intent intent = null;
            try {
                // parseUri turns this intent: URI into an Intent with scheme bdapp aimed at the
                // named package. The destination is "latlng:" plus lat,lon plus "|name:" plus the
                // address; for example lat 30.5 and lon 114.3 give latlng:30.5,114.3. Uri.encode
                // stops spaces or '&' in the address from breaking the query. A URISyntaxException
                // is only printed, and nothing opens.
                intent = Intent.parseUri("intent://map/direction?origin=" + "我的位置" + "&destination=latlng:"
                        + poi.getCoordinate().latitude + "," + poi.getCoordinate().longitude + "|name:" + Uri.encode(poi.getName()) +
                        "&mode=driving&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast("你的手机中未安装百度地图", Toast.LENGTH_LONG);
        }
    }

    //高德导航
    private void goToGaode(String address, String lat, String lon) {
        Poi poi = new Poi(address, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        boolean installed = isInstalled("com.autonavi.minimap");
        if (installed) {
            Intent intent = null;
            try {
                // The androidamap route URI passes the destination as separate dlat and dlon
                // parameters, with the encoded address in dname; the start name is the fixed 我的位置
                // text.
                intent = Intent.parseUri("androidamap://route?sourceApplication=softname&sname=" + "我的位置"
                        + "&dlat=" + poi.getCoordinate().latitude + "&dlon="
                        + poi.getCoordinate().longitude + "&dname=" + Uri.encode(poi.getName()) + "&dev=0&m=0&t=3", 0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast("你的手机中未安装高德地图", Toast.LENGTH_LONG);
        }
    }

    //腾讯地图导航
    private void tenXun(String address, String lat, String lon) {
        Poi poi = new Poi(address, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        boolean installed = isInstalled("com.tencent.map");
        if (installed) {
            Intent intent = null;
            try {
                // The qqmap routeplan URI takes the destination as tocoord=lat,lon and the encoded
                // address in to; type=drive requests driving directions.
                intent = Intent.parseUri("qqmap://map/routeplan?type=drive"
                        + "&from=" + "我的位置" + "&to=" + Uri.encode(poi.getName()) + "&tocoord=" + poi.getCoordinate().latitude
                        + "," + poi.getCoordinate().longitude, 0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast("你的手机中未安装腾讯地图", Toast.LENGTH_LONG);
        }
    }
}
