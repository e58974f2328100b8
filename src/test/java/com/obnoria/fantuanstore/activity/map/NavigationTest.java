/*
 * Follows a goods order's delivery address into NavigationActivity and out to external map apps,
 * checking each permission and input branch on the way. Location permission is answered by finding
 * the QyPermissionUtil.PermissionFragment on the top activity and calling its result method, at
 * first with a denial, and is later granted through the shadow application.
 * startLocationUtil.navigation is also called directly with bad coordinates to reach its checks.
 * The map app buttons toast while no matching package is installed; once one is installed through
 * the package manager shadow, the launched route intent is read back.
 */
package com.obnoria.fantuanstore.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amap.api.location.DeviceFix;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.index.GoodsOrderDetailsActivity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.startLocationUtil;
import com.zennedor.qyuilib.permission.QyPermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** O8: from a goods order's delivery address to the navigation screen and the outside map apps. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Both location permissions, passed in this order to the permission fragment's result.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Phone phone;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /** The user answers the permission request the app just made. */
    private void answerPermission(boolean grant) throws Exception {
        // Waits until a permission fragment is attached, since the request follows the click
        // asynchronously, then answers every permission with the same result.
        phone.waitFor(() -> !Phone.fragments(phone.top(androidx.fragment.app.FragmentActivity.class),
                QyPermissionUtil.PermissionFragment.class).isEmpty(), 10_000);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        Phone.fragments(phone.top(androidx.fragment.app.FragmentActivity.class), QyPermissionUtil.PermissionFragment.class)
                .get(0).onRequestPermissionsResult(0x51, LOCATION, new int[]{result, result});
    }

    private void tapMap(int id, String expectedToast) throws Exception {
        // The navigation button opens the map choice again for each tap; tapping a map that is not
        // installed only toasts.
        phone.click(R.id.tv_daohang_but);
        phone.click(id);
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigateToTheCustomersAddress() throws Exception {
        // A goods order for the demo shop, listed under 待核销 on the order tab.
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 1, 30);
        phone.home();
        phone.click(R.id.rb_order);
        phone.waitFor(() -> phone.shows("待核销"), 10_000);
        phone.tap("测试商品");
        phone.waitFor(() -> phone.top(GoodsOrderDetailsActivity.class) != null && phone.shows("详细地址："), 10_000);
        GoodsOrderDetailsActivity details = phone.top(GoodsOrderDetailsActivity.class);

        // The first tap on the address asks for location; denying it toasts and leaves the details
        // screen in place.
        phone.click(R.id.tv_link_address);
        answerPermission(false);
        assertEquals("请打开定位权限再试", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(LOCATION);
        // Called directly: a latitude that does not parse as a number toasts 经纬度异常, and an empty
        // one opens nothing, so the details screen stays on top.
        startLocationUtil.navigation(details, details.getSupportFragmentManager(), "abc", "116.4", "x");
        assertEquals("经纬度异常", ShadowToast.getTextOfLatestToast());
        startLocationUtil.navigation(details, details.getSupportFragmentManager(), "", "116.4", "x");
        phone.run(100);
        assertTrue(phone.top() == details);

        phone.click(R.id.tv_link_address);
        phone.waitFor(() -> phone.top(NavigationActivity.class) != null, 10_000);
        assertTrue(phone.shows("北京市朝阳区幸福路8号"));
        MapView map = phone.view(R.id.map);
        // The camera starts on the order's latitude 39.915; the current-location button then moves
        // it to the DeviceFix position.
        assertEquals(39.915, map.getMap().getCameraPosition().target.latitude, 1e-6);
        phone.run(300);
        phone.click(R.id.im_current_loaction);
        phone.run(100);
        LatLng here = map.getMap().getCameraPosition().target;
        assertEquals(DeviceFix.latitude, here.latitude, 1e-6);
        assertEquals(DeviceFix.longitude, here.longitude, 1e-6);

        tapMap(R.id.tv_gaode, "你的手机中未安装高德地图");
        tapMap(R.id.tv_baidu, "你的手机中未安装百度地图");
        tapMap(R.id.tv_tenxun, "你的手机中未安装腾讯地图");
        // Installing a package under the first map app's name makes its button launch an external
        // route intent whose destination is the order's coordinates.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        phone.click(R.id.tv_daohang_but);
        phone.click(R.id.tv_gaode);
        phone.run(100);
        String route = phone.external().getDataString();
        assertTrue(route, route.startsWith("androidamap://route") && route.contains("dlat=39.915") && route.contains("dlon=116.404"));

        // With permission revoked, the navigation button asks again, and a denial gives a
        // different toast from the one on the address row.
        shadowOf(app).denyPermissions(LOCATION);
        phone.click(R.id.tv_daohang_but);
        answerPermission(false);
        assertEquals("未获取到定位权限", ShadowToast.getTextOfLatestToast());
    }
}
