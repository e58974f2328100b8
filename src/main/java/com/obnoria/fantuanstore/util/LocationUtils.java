/*
 * Runs a single high-accuracy AMap location fix and reports it through LocationCallBackListener.
 * startLocation checks the location permission first. If the permission is held, it fires the
 * listener's startLocation and starts the client at once. Otherwise it asks for the permission and
 * does the same on grant, or shows a toast and reports locationFail on denial. The client then
 * calls onLocationChanged, which sends the result to locationSuccess or locationFail by error
 * code.
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zennedor.qyuilib.permission.QyPermissionCallBackLisener;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.ToastUtils;

/**
 * 获取当前位置
 */
public class LocationUtils implements AMapLocationListener {

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;

    /**
     * Stays null until setLocationCallBackListener is called. Every use is null-checked, so events
     * are dropped without a listener. Set it before startLocation, or its start callback is
     * missed.
     */
    private LocationCallBackListener mLocationCallBackListener;


    public LocationUtils(Context context) {
        // The options below ask for one fix per start, with address data and a 20000 ms network
        // timeout.
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位一次
        mLocationOption.setOnceLocation(true);
        //是否返回地址解析
        mLocationOption.setNeedAddress(true);
        // 设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    public void setLocationCallBackListener(LocationCallBackListener locationCallBackListener) {
        mLocationCallBackListener = locationCallBackListener;
    }

    /**
     * fragmentManager is used only when the permission is missing, to host the permission request.
     */
    public void startLocation(Context context, FragmentManager fragmentManager) {
        if (QyPermissionUtil.checkPermission(context, QyPermissionUtil.location_permissions)) {
            if (mLocationCallBackListener != null) {
                //开始定位
                mLocationCallBackListener.startLocation();
            }
            mLocationClient.startLocation();
        } else {
            // The request is asynchronous, so this method returns before granted or denied runs.
            QyPermissionUtil.requestPermission(context, fragmentManager, QyPermissionUtil.location_permissions, new QyPermissionCallBackLisener() {
                @Override
                public void denied() {
                    ToastUtils.showToast("为获取到定位权限", Toast.LENGTH_LONG);
                    if (mLocationCallBackListener != null) {
                        //定位失败
                        mLocationCallBackListener.locationFail();
                    }
                }

                @Override
                public void granted() {
                    if (mLocationCallBackListener != null) {
                        //开始定位
                        mLocationCallBackListener.startLocation();
                    }
                    mLocationClient.startLocation();
                }
            });
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 means the fix succeeded. Any other code goes to locationFail.
        if (aMapLocation.getErrorCode() == 0) {
            //定位成功
            if (mLocationCallBackListener != null) {
                mLocationCallBackListener.locationSuccess(aMapLocation);
            }
        } else {
            //定位失败
            if (mLocationCallBackListener != null) {
                mLocationCallBackListener.locationFail();
            }
        }
    }

    public interface LocationCallBackListener {
        //开始定位
        void startLocation();

        //定位成功
        void locationSuccess(AMapLocation aMapLocation);

        //定位失败
        void locationFail();
    }
}
