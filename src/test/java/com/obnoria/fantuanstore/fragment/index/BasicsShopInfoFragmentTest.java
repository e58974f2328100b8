/*
 * Tests the basic-info tab of ShopInfoActivity. It covers uploading the background picture and
 * editing the discount, business hours and notice through the phone's input dialog. It also covers
 * adding and removing shop tags, and editing the block-based description in TxtImageEditActivity.
 * Each test opens the screen through openShopInfo and checks results both on screen and in the
 * server's stored shop record read by shop(). waitFor is used for the server side because the
 * saves go over the network. retryShowsClearedDescription also takes the phone offline to exercise
 * the network-error retry path.
 */
package com.obnoria.fantuanstore.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.GoodsTypeActivity;
import com.obnoria.fantuanstore.activity.goods.TxtImageEditActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.server.ShopServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** S1-S4: home → shop logo → ShopInfoActivity's basic-info tab (BasicsShopInfoFragment). */
@RunWith(RobolectricTestRunner.class)
public class BasicsShopInfoFragmentTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        phone.home();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    private void openShopInfo() throws InterruptedException {
        phone.click(R.id.im_logo);
        // A non-empty notice field is taken as the sign that the shop record has reached the
        // screen.
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null
                && ((TextView) phone.view(R.id.et_notice)).getText().length() > 0, 5_000);
    }

    private JsonObject shop() {
        // Reads the server's stored record directly rather than through the app, so assertions see
        // what was actually saved.
        return phone.server.shop(ShopServer.DEMO_PHONE);
    }

    @Test
    public void backgroundPickedUploadedSaved() throws Exception {
        openShopInfo();
        phone.click(R.id.im_shop_bg);
        phone.answerPicker(Phone.png());
        // The stored background becomes an upload/ path once the picked image has been uploaded
        // and saved.
        phone.waitFor(() -> shop().get("background").getAsString().startsWith("upload/"), 5_000);
    }

    @Test
    public void discountHoursAndNotice() throws Exception {
        openShopInfo();
        TextView discount = phone.view(R.id.et_Discount);
        phone.click(R.id.et_Discount);
        // An empty entry and a non-numeric one are each refused with a toast. 8 is then accepted,
        // shown as 8.00, and stored as 8.
        phone.enter("");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.enter("八折");
        assertEquals("请输入合法的价格", ShadowToast.getTextOfLatestToast());
        phone.enter("8");
        assertEquals("8.00", discount.getText().toString());
        phone.waitFor(() -> shop().get("discount").getAsDouble() == 8, 5_000);
        phone.click(R.id.et_Discount);
        // An entry of 9.8 comes back as 9.5, both in the field and on the server.
        phone.enter("9.8");
        assertEquals("9.5", discount.getText().toString());
        phone.waitFor(() -> shop().get("discount").getAsDouble() == 9.5, 5_000);

        phone.click(R.id.et_time);
        phone.enter("10:00-21:00");
        phone.waitFor(() -> shop().get("businessTime").getAsString().equals("10:00-21:00"), 5_000);
        phone.click(R.id.et_notice);
        phone.enter("今日特价");
        phone.waitFor(() -> shop().get("notice").getAsString().equals("今日特价"), 5_000);
    }

    @Test
    public void tagsAddUpToFiveAndRemove() throws Exception {
        // Seeds four tags through the app's own API before the screen opens. The tag row then
        // holds four tags followed by the 自定义 chip at index 4.
        HashMap<String, String> four = new HashMap<>();
        four.put("tag", "川菜,火锅,外卖,早餐");
        NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(HomeInterface.class)
                .updateShopBaseInfo(four).blockingFirst();
        openShopInfo();
        ViewGroup tags = phone.view(R.id.tag_layout);
        assertEquals("+ 自定义", tagText(tags, 4));

        // The 自定义 chip opens GoodsTypeActivity as a tag-name editor, where an empty name is
        // refused.
        tags.getChildAt(4).performClick();
        phone.waitFor(() -> phone.top(GoodsTypeActivity.class) != null, 5_000);
        assertTrue(phone.shows("标签名称"));
        phone.click(R.id.im_submit);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.view(R.id.et_input)).setText("夜宵");
        phone.click(R.id.im_submit);
        phone.waitFor(() -> shop().get("tag").getAsString().equals("川菜,火锅,外卖,早餐,夜宵"), 5_000);
        // With five tags, the row has five children and the fifth is the new tag, so no 自定义 chip
        // remains.
        assertEquals(5, tags.getChildCount());
        assertEquals("夜宵", tagText(tags, 4));

        // Tapping the tag at index 1 removes 火锅 from the stored list. With four tags left, the 自定义
        // chip returns at index 4.
        tags.getChildAt(1).performClick();
        phone.waitFor(() -> shop().get("tag").getAsString().equals("川菜,外卖,早餐,夜宵"), 5_000);
        assertEquals("+ 自定义", tagText(tags, 4));
    }

    /**
     * Children of the tag row are either bare TextViews or containers with a tv_content child;
     * this reads the text from either form.
     */
    private static String tagText(ViewGroup tags, int i) {
        View tag = tags.getChildAt(i);
        TextView text = tag instanceof TextView ? (TextView) tag : tag.findViewById(R.id.tv_content);
        return text.getText().toString();
    }

    @Test
    public void descriptionBlocksEditedAndSaved() throws Exception {
        openShopInfo();
        phone.click(R.id.tv_edit);
        phone.waitFor(() -> phone.top(TxtImageEditActivity.class) != null, 5_000);
        // Next is refused while the editor holds no blocks.
        phone.click(R.id.tv_next);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        // Builds three blocks in this order: the text 招牌菜, the text 待删, and a picked image.
        phone.click(R.id.tv_add_txt);
        phone.enter("");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.enter("招牌菜");
        phone.click(R.id.tv_add_txt);
        phone.enter("待删");
        phone.click(R.id.tv_add_image);
        phone.answerPicker(Phone.png());
        RecyclerView list = phone.view(R.id.recycler);
        // Waits for both the adapter count and the laid-out children, because row() needs bound
        // view holders.
        phone.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3, 5_000);

        // Edits block 0, deletes block 1 (待删) after confirming, and then moves the image, now at
        // position 1, above the text.
        row(list, 0, R.id.tv_content).performClick();
        phone.enter("招牌菜：红烧肉");
        row(list, 1, R.id.tv_del).performClick();
        assertTrue(phone.shows("是否删除该内容?"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 5_000);
        row(list, 1, R.id.im_up_move).performClick();
        phone.run(300);

        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 5_000);
        String saved = shop().get("description").getAsString();
        // The description is saved as a JSON array of blocks in list order: first the image with
        // an upload/ path, then the edited text.
        assertTrue(saved, saved.matches("\\[\\{\"type\":\"images\",\"content\":\"upload/[^\"]+\"},"
                + "\\{\"type\":\"text\",\"content\":\"招牌菜：红烧肉\"}]"));
        WebView web = phone.view(R.id.web_view);
        // The description is rendered into the WebView with loadDataWithBaseURL, and the shadow
        // records the last data loaded.
        phone.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("招牌菜：红烧肉"), 5_000);

        // Editing again starts from the saved blocks; the image goes back as the server's own path.
        phone.click(R.id.tv_edit);
        phone.waitFor(() -> phone.top(TxtImageEditActivity.class) != null, 5_000);
        RecyclerView again = phone.view(R.id.recycler);
        phone.waitFor(() -> again.getChildCount() == 2, 5_000);
        // Moving block 0 down swaps the two blocks, so the text comes first.
        row(again, 0, R.id.im_down_move).performClick();
        phone.run(300);
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 5_000);
        // image is the first object of the saved array, taken from just after the opening bracket
        // through its first closing brace, for example {"type":"images","content":"upload/..."}.
        // The second save must contain it unchanged.
        String image = saved.substring(1, saved.indexOf('}') + 1);
        assertEquals("[{\"type\":\"text\",\"content\":\"招牌菜：红烧肉\"}," + image + "]",
                shop().get("description").getAsString());
    }

    /**
     * S4: the reload after an edit fails (the phone went offline); meanwhile another phone of the shop
     * clears the description; the retry shows no description, not the old one.
     */
    @Test
    public void retryShowsClearedDescription() throws Exception {
        // Stores a one-block description through the API before the screen opens; the JSON form
        // value is URL-encoded.
        phone.api("POST", "shopHomeApi/shopInfoUpdate", "description=" + java.net.URLEncoder.encode(
                "[{\"type\":\"text\",\"content\":\"老店介绍\"}]", "UTF-8"));
        openShopInfo();
        WebView web = phone.view(R.id.web_view);
        phone.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("老店介绍"), 5_000);
        phone.click(R.id.tv_edit);
        phone.waitFor(() -> phone.top(TxtImageEditActivity.class) != null
                && ((RecyclerView) phone.view(R.id.recycler)).getChildCount() == 1, 5_000);
        phone.click(R.id.tv_next);
        // Going offline right after Next makes the reload on ShopInfoActivity fail, which shows
        // the network-error view.
        phone.online(false);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null && phone.view(R.id.qy_status_network_error).isShown(), 10_000);

        // The description is cleared on the server before the phone comes back online.
        phone.api("POST", "shopHomeApi/shopInfoUpdate", "description=");
        phone.online(true);
        phone.view(R.id.qy_status_network_error).findViewById(R.id.qy_tv_retry).performClick();
        phone.waitFor(() -> web.isShown(), 5_000);
        // The retry reloads from the server, so the WebView no longer holds the old text.
        assertFalse(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("老店介绍"));
    }

    private static View row(RecyclerView list, int position, int id) {
        // Throws if the position has no bound view holder, so callers first wait for laid-out
        // children.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
