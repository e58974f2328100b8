/*
 * Drives set-meal creation end to end on a booted Phone. It opens the add screen from the goods
 * tab's 套餐 sub-tab, then walks SetmealBaseInfoActivity, PropagandaFileActivity and
 * SetMealTxtEditActivity in that order, reaching each only after the previous screen's next button
 * passes its checks. Each validation toast is provoked just before the input that clears it, so
 * the asserted toast is always the latest one. At the end the test reads the Phone's server stub
 * and checks the saved goods against what was typed and picked.
 */
package com.obnoria.fantuanstore.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** G2: a set meal added in three steps from the 套餐 tab's add button, then listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneVideoFrames.class)
public class SetmealAddTest {

    /**
     * One Phone per test, booted in boot and shut down in shutdown; the test body drives both the
     * app and its server stub through it.
     */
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
    public void addsSetMealInThreeSteps() throws Exception {
        MainActivity main = phone.home();
        phone.click(R.id.rb_goods);
        phone.run(300);
        phone.click(R.id.rb_setMeal);
        // The add button, found by the id 100, exists only after the sub-tab's content has loaded,
        // so it is waited for rather than looked up at once.
        phone.waitFor(() -> main.findViewById(100) != null, 10_000);
        main.findViewById(100).performClick();
        phone.waitFor(() -> phone.top(SetmealBaseInfoActivity.class) != null, 10_000);
        phone.run(500);

        // step 1: base info, with the form's checks and clamps
        phone.click(R.id.tv_btn);
        // Each submit reports the first field still missing, so these asserts follow the form's
        // order of checks: type, then name, then tags.
        assertEquals("类型不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.ll_type);
        // Confirming the type picker without scrolling keeps its first entry, 火锅, which the next
        // line checks.
        phone.tap("确定");
        assertEquals("火锅", phone.text(R.id.tv_type));
        phone.click(R.id.tv_btn);
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_goods_name);
        // An empty entry is refused with its own toast before the real name is typed.
        phone.enter("");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.enter("双人火锅");
        phone.click(R.id.et_goods_count);
        // A count with a letter is refused; 0 is then raised to 1, and 1 is the stock the server
        // holds at the end.
        phone.enter("12a");
        assertEquals("输入的数量不合法", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_goods_count);
        phone.enter("0");
        assertEquals("1", phone.text(R.id.et_goods_count));
        phone.click(R.id.et_sell_price);
        // The price fields depend on each other: the sell price can't be filled before the
        // original price, nor the settlement price before the sell price.
        assertEquals("请先输入商品原价", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_original_price);
        phone.enter("100");
        phone.click(R.id.et_settlement_price);
        assertEquals("请先输入售卖价", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_sell_price);
        phone.enter("99");
        // With original price 100, typing 99 leaves 98.00; the server later holds 98 as appPrice
        // and a discount of 9.8, which is 98 / 100 × 10.
        assertEquals("98.00", phone.text(R.id.et_sell_price));
        phone.click(R.id.et_settlement_price);
        phone.enter("95");
        // Typing 95 leaves 93.10, which is 98 × 0.95; the distribution ￥4.90 on the next line is
        // 98.00 − 93.10.
        assertEquals("93.10", phone.text(R.id.et_settlement_price));
        assertEquals("￥4.90", phone.text(R.id.tv_distribution));
        phone.click(R.id.et_limitNum);
        phone.enter("2");
        phone.click(R.id.et_boxFee);
        phone.enter("1.5");
        // Toggling ct_status is what makes isComment 1 in the saved goods.
        phone.click(R.id.ct_status);
        phone.click(R.id.tv_btn);
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        ViewGroup tags = phone.view(R.id.tag_layout);
        // The tag layout's first child opens the tag editor; once a tag is added the layout holds
        // two children, which the wait below relies on.
        tags.getChildAt(0).performClick();
        phone.waitFor(() -> phone.top(GoodsTypeActivity.class) != null, 10_000);
        phone.click(R.id.im_submit);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.view(R.id.et_input)).setText("招牌");
        phone.click(R.id.im_submit);
        // Waiting on the child count as well as the top screen makes sure the new tag 招牌 is in the
        // form before it is submitted.
        phone.waitFor(() -> phone.top(SetmealBaseInfoActivity.class) != null && tags.getChildCount() == 2, 10_000);
        phone.click(R.id.tv_btn);
        phone.waitFor(() -> phone.top(PropagandaFileActivity.class) != null, 10_000);

        // step 2: one video with its cover, six pictures
        phone.click(R.id.tv_next);
        assertEquals("请选择宣传图片", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.video_cove);
        phone.run(200);
        // The run(200) above lets the picker open before answerPicker answers it; the thumbnail
        // for the picked video comes from PhoneVideoFrames, registered in @Config.
        phone.answerPicker("clip.mp4");
        phone.waitFor(() -> phone.view(R.id.video_del).getVisibility() == View.VISIBLE, 10_000);
        // With a video set, tapping the cover plays it instead of opening the picker; back returns
        // to the form.
        phone.click(R.id.video_cove);
        phone.waitFor(() -> phone.top(VideoPlayActivity.class) != null, 10_000);
        phone.top().onBackPressed();
        phone.waitFor(() -> phone.top(PropagandaFileActivity.class) != null, 10_000);
        RecyclerView pictures = phone.view(R.id.recycler);
        pictures.getChildAt(0).findViewById(R.id.qy_im_image).performClick();
        phone.run(200);
        // Seven files are answered, but the list settles at six items, and six images are what the
        // server keeps.
        phone.answerPicker("a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg", "f.jpg", "g.jpg");
        phone.waitFor(() -> pictures.getAdapter().getItemCount() == 6, 10_000);
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(SetMealTxtEditActivity.class) != null, 10_000);

        // step 3: content and notice rows
        phone.click(R.id.tv_next);
        assertEquals("套餐内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.im_add_content);
        // The second add is refused because the first row is still empty, so the list holds a
        // single row, the one filled below.
        phone.click(R.id.im_add_content);
        assertEquals("请填写当前的空内容", ShadowToast.getTextOfLatestToast());
        RecyclerView content = phone.view(R.id.recycler_content);
        // run(100) lets the new row be laid out before getChildAt(0) reads it.
        phone.run(100);
        View row = content.getChildAt(0);
        ((EditText) row.findViewById(R.id.name)).setText("锅底");
        ((EditText) row.findViewById(R.id.num)).setText("1");
        ((EditText) row.findViewById(R.id.price)).setText("38");
        phone.click(R.id.tv_next);
        assertEquals("须知内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.im_add_notice);
        phone.run(100);
        ((EditText) ((RecyclerView) phone.view(R.id.recycler_notice)).getChildAt(0).findViewById(R.id.notice)).setText("需预约");
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 10_000);

        // the list is refreshed with the new goods on top
        phone.waitFor(() -> Phone.find(main.getWindow().getDecorView(), "双人火锅") != null, 10_000);
        // The newest set-meal id picks out the goods just created, not any other set meal on the
        // server.
        JsonObject saved = phone.server.goods(GoodsSteps.newestId("setMeal"));
        assertEquals("双人火锅", saved.get("name").getAsString());
        assertEquals("setMeal", saved.get("spuType").getAsString());
        assertEquals("招牌", saved.get("tag").getAsString());
        assertEquals(1, saved.get("stock").getAsInt());
        assertEquals(100.0, saved.get("originalPrice").getAsDouble(), 0.001);
        assertEquals(98.0, saved.get("appPrice").getAsDouble(), 0.001);
        assertEquals(9.8, saved.get("discount").getAsDouble(), 0.001);
        assertEquals(2, saved.get("limitNum").getAsInt());
        assertEquals(93.1, saved.get("shopPrice").getAsDouble(), 0.001);
        assertEquals(1.5, saved.get("boxFee").getAsDouble(), 0.001);
        assertEquals(1, saved.get("isComment").getAsInt());
        assertEquals(6, saved.get("images").getAsString().split(",").length);
        // The first of the six images is also stored as firstImg.
        assertTrue(saved.get("images").getAsString().startsWith(saved.get("firstImg").getAsString()));
        assertTrue(saved.get("video").getAsString().endsWith(".mp4"));
        // videoImg is the cover saved for the picked video.
        assertTrue(saved.get("videoImg").getAsString().endsWith(".png"));
        // The notices are stored as a JSON array in a string, here holding the one notice typed.
        assertEquals("[\"需预约\"]", saved.get("instructions").getAsString());
        assertTrue(saved.get("details").getAsString().contains("锅底"));
    }
}
