/*
 * Tests a seeded set meal's detail screen and the editors reached from it, each test starting from
 * the same state: boot logs in, seeds a set meal named 双人套餐 through GoodsSteps and opens home.
 * Each test opens the detail screen with GoodsSteps.openSetMeal, acts through its buttons, and
 * then checks both the screen and the record read back from phone.server by the seeded id. The
 * editors open only while the goods is off the shelf, so tests that edit take it off first,
 * through the UI or through GoodsSteps.offShelf. The two private helpers add a row to a list and
 * fill one field of a row.
 */
package com.obnoria.fantuanstore.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.zennedor.qyuilib.activity.ShowImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** G3–G8: a set meal's detail screen, its three editors, the shelf and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneVideoFrames.class)
public class SetmealGoodsActivityTest {

    private Phone phone;
    /**
     * The seeded goods' id, used for server lookups and for GoodsSteps.save.
     */
    private String id;
    /**
     * The home activity, whose decor view is searched after returning from the detail screen.
     */
    private MainActivity main;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        phone.logIn();
        id = GoodsSteps.seedSetMeal(phone, "双人套餐");
        main = phone.home();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /** G3: banner with the video first, prices, tags, content and notice rows; back reloads the list. */
    @Test
    public void showsDetailsAndPlaysVideo() throws Exception {
        GoodsSteps.openSetMeal(phone, main, "双人套餐");
        // Prices show with two decimals; tags show joined by " | ".
        assertEquals("58.00", phone.text(R.id.tv_price));
        assertEquals("88.00", phone.text(R.id.del_price));
        assertEquals("招牌 | 实惠", phone.text(R.id.tv_goods_flag));
        assertEquals("库存 999", phone.text(R.id.tv_count));
        assertEquals("下架", phone.text(R.id.tv_lower_shelf));
        assertTrue(phone.shows("锅底(1份)"));
        assertTrue(phone.shows("￥38"));
        assertTrue(phone.shows("需预约"));
        assertTrue(phone.shows("周末通用"));
        // The banner's first child holds the pages; the page with a visible play_btn is the video
        // page, and every other page counts as an image, the loop keeping the last one of each.
        ViewGroup pages = (ViewGroup) ((ViewGroup) phone.view(R.id.top_banner)).getChildAt(0);
        View first = null;
        View image = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).findViewById(R.id.play_btn).getVisibility() == View.VISIBLE) {
                first = pages.getChildAt(i);
            } else {
                image = pages.getChildAt(i);
            }
        }
        assertNotNull("a video page", first);
        // an image opens the viewer on that image (the video is not among the images)
        image.performClick();
        // The viewer receives two URLs, the images only, and its position extra must point at the
        // URL stored as a tag on the tapped image.
        phone.waitFor(() -> phone.top(ShowImageActivity.class) != null, 10_000);
        Intent viewer = phone.top().getIntent();
        List<String> urls = viewer.getStringArrayListExtra("qy_image_urls");
        assertEquals(2, urls.size());
        assertEquals(image.findViewById(R.id.im_content).getTag(R.id.qy_image_url),
                urls.get(viewer.getIntExtra("qy_image_position", -1)));
        phone.top().onBackPressed();
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null, 10_000);
        first.performClick();
        // Tapping the video page shows the player, and close_video brings the banner back.
        assertEquals(View.VISIBLE, phone.view(R.id.video_play).getVisibility());
        phone.click(R.id.close_video);
        assertEquals(View.VISIBLE, phone.view(R.id.top_banner).getVisibility());

        // back gives 111: the list reloads and shows what changed meanwhile
        GoodsSteps.save(id, "name", "双人套餐（新）");
        // The name was changed on the server while the detail screen was open, so seeing the new
        // name in the list proves the list reloaded.
        phone.top().onBackPressed();
        phone.waitFor(() -> phone.top(MainActivity.class) != null && phone.shows("双人套餐（新）"), 10_000);
    }

    /** G3: with a video and no pictures, the banner holds the video, and a tap plays it. */
    @Test
    public void videoWithoutPictures() throws Exception {
        // The goods has no images left on the server before its screen opens, so the banner holds
        // only the video.
        GoodsSteps.save(id, "images", "");
        GoodsSteps.openSetMeal(phone, main, "双人套餐");
        assertTrue(GoodsSteps.playsTheOnlyBannerPage(phone));
    }

    /** G7 and G4: off the shelf after asking, the base info edited (every field saved), on the shelf again, then edits are blocked. */
    @Test
    public void shelfAndBaseInfoEdit() throws Exception {
        GoodsSteps.openSetMeal(phone, main, "双人套餐");
        // While the goods is on the shelf, editing is refused with a dialog, which is dismissed
        // before going on.
        phone.click(R.id.re_base_edit);
        assertTrue(phone.shows("该商品正在参与活动，或者待审核，不能进行编辑"));
        ShadowDialog.getLatestDialog().dismiss();

        phone.click(R.id.tv_lower_shelf);
        assertTrue(phone.shows("是否下架该商品？"));
        phone.click(R.id.tv_confirm);
        // After confirming, the button reads 上架 and the server state is 0; putting it back later
        // needs no confirm and sets state 1.
        phone.waitFor(() -> "上架".equals(phone.text(R.id.tv_lower_shelf)), 10_000);
        assertEquals(0, phone.server.goods(id).get("state").getAsInt());

        phone.click(R.id.re_base_edit);
        // The wait includes the stored type 火锅 so the form is filled before its fields are read.
        phone.waitFor(() -> phone.top(SetmealBaseInfoActivity.class) != null && phone.shows("火锅"), 10_000);
        assertEquals("提交", phone.text(R.id.tv_btn));
        assertEquals("双人套餐", phone.text(R.id.et_goods_name));
        phone.click(R.id.et_original_price);
        phone.enter("100");
        // Once the original price is changed, submit reports an empty sell price, so the sell
        // price has to be typed again.
        phone.click(R.id.tv_btn);
        assertEquals("售卖价不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_sell_price);
        phone.enter("60");
        phone.click(R.id.et_settlement_price);
        phone.enter("50");
        phone.click(R.id.et_boxFee);
        phone.enter("2");
        phone.click(R.id.ct_status);
        phone.click(R.id.et_goods_name);
        phone.enter("三人套餐");
        phone.click(R.id.tv_btn);
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null && phone.shows("三人套餐"), 10_000);
        assertEquals("60.00", phone.text(R.id.tv_price));
        JsonObject g = phone.server.goods(id);
        // The discount 6.0 is 60 / 100 × 10; the tags stay comma-joined as stored.
        assertEquals(6.0, g.get("discount").getAsDouble(), 0.001);
        assertEquals("招牌,实惠", g.get("tag").getAsString());
        assertEquals(50.0, g.get("shopPrice").getAsDouble(), 0.001);
        assertEquals(2.0, g.get("boxFee").getAsDouble(), 0.001);
        assertEquals(1, g.get("isComment").getAsInt());

        phone.click(R.id.tv_lower_shelf);
        phone.waitFor(() -> "下架".equals(phone.text(R.id.tv_lower_shelf)), 10_000);
        assertEquals(1, phone.server.goods(id).get("state").getAsInt());
        // Back on the shelf, the pictures editor is blocked as well.
        phone.click(R.id.im_edit);
        assertTrue(phone.shows("该商品正在参与活动，或者待审核，不能进行编辑"));
    }

    /** G5: a server picture and the video replaced by new ones (the big video compressed); the rest kept. */
    @Test
    public void editsPicturesAndVideo() throws Exception {
        // The goods is taken off the shelf on the server before the screen opens, so the editor is
        // allowed.
        GoodsSteps.offShelf(id);
        GoodsSteps.openSetMeal(phone, main, "双人套餐");
        phone.click(R.id.im_edit);
        phone.waitFor(() -> phone.top(PropagandaFileActivity.class) != null, 10_000);
        assertEquals("提交", phone.text(R.id.tv_next));
        RecyclerView pictures = phone.view(R.id.recycler);
        // Three children are waited for so the server pictures are laid out before any is deleted.
        phone.waitFor(() -> pictures.getChildCount() == 3, 10_000);
        pictures.getChildAt(0).findViewById(R.id.qy_im_delete).performClick();
        phone.run(100);
        pictures.getChildAt(0).findViewById(R.id.qy_im_delete).performClick();
        phone.run(100);
        phone.click(R.id.tv_next);
        // Two deletes leave no picture, so submit is refused; backing out drops these edits, and
        // on reopening the list shows three children again.
        assertEquals("请选择宣传图片", ShadowToast.getTextOfLatestToast());
        phone.top().onBackPressed();
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null, 10_000);

        phone.click(R.id.im_edit);
        phone.waitFor(() -> phone.top(PropagandaFileActivity.class) != null, 10_000);
        RecyclerView again = phone.view(R.id.recycler);
        phone.waitFor(() -> again.getChildCount() == 3, 10_000);
        again.getChildAt(0).findViewById(R.id.qy_im_delete).performClick();
        phone.click(R.id.video_del);
        // a new video over 10 MB is compressed (SiliCompressor) before its upload
        phone.click(R.id.video_cove);
        phone.run(200);
        // The picked video has a size of 10_600_000, above the 10 MB mark in the comment above.
        phone.answerPicker(Phone.file("big.mp4", 10_600_000));
        phone.waitFor(() -> phone.view(R.id.video_del).getVisibility() == View.VISIBLE, 10_000);
        // The second cell now opens the picker, and the new picture brings the item count back to
        // 3.
        again.getChildAt(1).findViewById(R.id.qy_im_image).performClick();
        phone.run(200);
        phone.answerPicker(Phone.file("new.jpg", 100));
        phone.waitFor(() -> again.getAdapter().getItemCount() == 3, 10_000);
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null, 10_000);
        phone.run(500);
        JsonObject g = phone.server.goods(id);
        String[] images = g.get("images").getAsString().split(",");
        assertEquals(2, images.length);
        assertEquals("upload/b.jpg", images[0]);
        assertTrue(images[1].endsWith(".jpg"));
        // The kept server picture stays first and becomes firstImg, while the new one is uploaded
        // under a new .jpg path.
        assertEquals("upload/b.jpg", g.get("firstImg").getAsString());
        String video = g.get("video").getAsString();
        assertTrue(video, video.endsWith(".mp4") && !video.equals("upload/v.mp4"));
        // The stored video is a new path, and the server serves it at the picked size.
        assertEquals(10_600_000, GoodsSteps.servedSize(phone, video));
    }

    /** G6: two empty content rows in a row are both dropped, and a notice after an empty one is kept. */
    @Test
    public void editsContentAndNotices() throws Exception {
        GoodsSteps.offShelf(id);
        GoodsSteps.openSetMeal(phone, main, "双人套餐");
        phone.click(R.id.re_txt_img_edit);
        phone.waitFor(() -> phone.top(SetMealTxtEditActivity.class) != null, 10_000);
        RecyclerView content = phone.view(R.id.recycler_content);
        RecyclerView notices = phone.view(R.id.recycler_notice);
        // The seeded goods starts with one content row and two notice rows.
        phone.waitFor(() -> content.getChildCount() == 1 && notices.getChildCount() == 2, 10_000);
        // content: 锅底, (份数 only), (price only), 肥牛
        addRow(content, R.id.im_add_content, R.id.num, "2");
        addRow(content, R.id.im_add_content, R.id.price, "5");
        addRow(content, R.id.im_add_content, R.id.name, "肥牛");
        // notices: 需预约, "", 周末通用 (the old second one moves down)
        edit(notices.getChildAt(1), R.id.notice, "临时");
        addRow(notices, R.id.im_add_notice, R.id.notice, "周末通用");
        edit(notices.getChildAt(1), R.id.notice, "");
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null, 10_000);
        phone.run(500);
        JsonObject g = phone.server.goods(id);
        // Of the notices 需预约, the blanked second row and 周末通用, only the non-empty ones are saved,
        // in order.
        assertEquals("[\"需预约\",\"周末通用\"]", g.get("instructions").getAsString());
        String details = g.get("details").getAsString();
        // The rows that had only a count or only a price have no name and are dropped, leaving 锅底
        // and 肥牛, two entries.
        assertEquals(details, 2, JsonParser.parseString(details).getAsJsonArray().size());
        assertTrue(details, details.contains("锅底") && details.contains("肥牛"));
        // The detail screen, once reloaded, shows the new notice and no longer shows 临时.
        phone.waitFor(() -> phone.shows("周末通用") && !phone.shows("临时"), 10_000);
    }

    /** G8: delete asks first; cancel keeps the goods, confirm deletes it and the list drops it. */
    @Test
    public void deleteAsksFirst() throws Exception {
        GoodsSteps.openSetMeal(phone, main, "双人套餐");
        phone.click(R.id.tv_del);
        assertTrue(phone.shows("是否删除该商品？"));
        phone.click(R.id.tv_cancel);
        // Cancel leaves delFlag at 0; confirming sets it to 1 and returns to the list.
        assertEquals(0, phone.server.goods(id).get("delFlag").getAsInt());
        phone.click(R.id.tv_del);
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 10_000);
        assertEquals(1, phone.server.goods(id).get("delFlag").getAsInt());
        // The list is searched until the deleted name is gone.
        phone.waitFor(() -> Phone.find(main.getWindow().getDecorView(), "双人套餐") == null, 10_000);
        assertFalse(phone.shows("双人套餐"));
    }

    /**
     * The count is read from the adapter before the tap, and the new row is then taken as the
     * child at that index. Child index matches adapter position only while every row is laid out,
     * which these short lists allow.
     */
    private void addRow(RecyclerView list, int addButton, int field, String value) throws Exception {
        int before = list.getAdapter().getItemCount();
        phone.click(addButton);
        phone.waitFor(() -> list.getChildCount() == before + 1, 10_000);
        edit(list.getChildAt(before), field, value);
    }

    /**
     * Sets the text directly on the row's EditText, with no focus or typing.
     */
    private static void edit(View row, int field, String value) {
        ((EditText) row.findViewById(field)).setText(value);
    }
}
