package com.obnoria.fantuanstore.activity.goods;

import android.view.View;
import android.view.ViewGroup;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.server.ShopServer;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** The goods tests' steps: goods made and changed as the shop's other phones would, a set meal opened from its list. */
public final class GoodsSteps {

    private GoodsSteps() {
    }

    /**
     * A set meal of the demo shop (on shelf, as the platform lists it) with two pictures, a video,
     * two tags, one content row and two notices; saved through the app's own spuSave. Call after logging in.
     */
    public static String seedSetMeal(Phone phone, String name) {
        String id = phone.server.addGoods(ShopServer.DEMO_PHONE, "setMeal", name, 58);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        HashMap<String, String> types = new HashMap<>();
        types.put("type", "setMeal");
        map.put("typeId", goods().queryTypeAll(types).blockingFirst().getData().get(0).getId());
        map.put("originalPrice", "88");
        map.put("tag", "招牌,实惠");
        map.put("images", "upload/a.jpg,upload/b.jpg");
        map.put("firstImg", "upload/a.jpg");
        map.put("video", "upload/v.mp4");
        map.put("videoImg", "upload/v.png");
        map.put("details", "[{\"name\":\"锅底\",\"spu\":\"1\",\"price\":\"38\"}]");
        map.put("instructions", "[\"需预约\",\"周末通用\"]");
        goods().spuSave(map).blockingFirst();
        return id;
    }

    /** Changes one field of the goods through spuSave (as an edit on another phone would). */
    public static void save(String id, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put(key, value);
        goods().spuSave(map).blockingFirst();
    }

    /** The shop applies for a flash-sale campaign for the goods (as G9 does). */
    public static void apply(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("auditState", "1");
        map.put("finalBuyTime", "2099/01/01 23:59:59");
        map.put("finalUseTime", "2099/02/01 23:59:59");
        if (goods().updateActiveStatus(map).blockingFirst().getStatus() != 200) {
            throw new AssertionError("apply refused");
        }
    }

    /** Takes the goods off the shelf, as the detail screen's 下架 does. */
    public static void offShelf(String id) {
        goods().spuUpdateDo(id, "0").blockingFirst();
    }

    /** From the main screen: the goods tab, the 套餐 list, a tap on the row of this name. */
    public static SetmealGoodsActivity openSetMeal(Phone phone, MainActivity main, String name) throws Exception {
        phone.click(R.id.rb_goods);
        phone.run(300);
        phone.click(R.id.rb_setMeal);
        phone.waitFor(() -> Phone.find(main.getWindow().getDecorView(), name) != null, 10_000);
        Phone.row(main.getWindow().getDecorView(), name).performClick();
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null && phone.shows(name), 10_000);
        return phone.top(SetmealGoodsActivity.class);
    }

    /** On a goods detail screen whose banner holds one page: a tap on it, then whether the video player shows. */
    public static boolean playsTheOnlyBannerPage(Phone phone) throws InterruptedException {
        ViewGroup pages = (ViewGroup) ((ViewGroup) phone.view(R.id.top_banner)).getChildAt(0);
        phone.waitFor(() -> pages.getChildCount() == 1, 5_000);
        pages.getChildAt(0).performClick();
        return phone.view(R.id.video_play).getVisibility() == View.VISIBLE;
    }

    public static GoodsInterface goods() {
        return NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(GoodsInterface.class);
    }

    /** The id of the shop's newest goods of this type, as the goods list gives it. */
    public static String newestId(String spuType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "1");
        map.put("spuType", spuType);
        return goods().getGoodsList(map).blockingFirst().getData().getList().get(0).getId();
    }

    /** The size of an uploaded file as the server serves it back. */
    public static long servedSize(Phone phone, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(phone.server.baseUrl() + path).openConnection();
        c.setRequestMethod("HEAD");
        try {
            return c.getContentLengthLong();
        } finally {
            c.disconnect();
        }
    }
}
