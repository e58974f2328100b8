/*
 * Robolectric tests that drive the single-goods screens through FragmentHost, which is started
 * with SingleGoodsFragment's class name. Before each test a Phone is booted and logged in, and one
 * category, 热菜, is saved; its server id is kept in hot. Each test seeds goods on phone.server,
 * launches the host, taps through the screens and checks toasts, dialogs and the stored goods
 * record. Screens load asynchronously, so each step waits with phone.waitFor before it acts. The
 * helpers share phone and hot: list finds a category page's RecyclerView, open taps a row into
 * SingleGoodsActivity, and addSpecification with input steps through the specification screens.
 */
package com.obnoria.fantuanstore.fragment.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.AddSpecificationActivity;
import com.obnoria.fantuanstore.activity.goods.GoodsSteps;
import com.obnoria.fantuanstore.activity.goods.GoodsTypeActivity;
import com.obnoria.fantuanstore.activity.goods.PropagandaFileActivity;
import com.obnoria.fantuanstore.activity.goods.SetMealTxtEditActivity;
import com.obnoria.fantuanstore.activity.goods.SingleBaseGoodsActivity;
import com.obnoria.fantuanstore.activity.goods.SingleGoodsActivity;
import com.obnoria.fantuanstore.activity.goods.SpecificationListActivity;
import com.obnoria.fantuanstore.activity.goods.TxtImageEditActivity;
import com.obnoria.fantuanstore.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** G11: the single-goods screens (unreached from the tabs; hosted directly): browse, add with specifications, edit, shelf, delete. */
@RunWith(RobolectricTestRunner.class)
public class SingleGoodsFragmentTest {

    /**
     * A fresh Phone for each test, built in boot and shut down in shutdown.
     */
    private Phone phone;
    /**
     * Server id of the 热菜 category, used both as a goods typeId and as the key that list uses to
     * pick that category's page.
     */
    private String hot;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        phone.logIn();
        HashMap<String, String> type = new HashMap<>();
        type.put("name", "热菜");
        type.put("sort", "1");
        // blockingFirst waits for the save, so the category exists before it is queried; the id is
        // assigned by the server and has to be read back.
        GoodsSteps.goods().spuTypeSave(type).blockingFirst();
        // The id is taken from the first row that the query returns.
        hot = GoodsSteps.goods().querySpuType("1", "100").blockingFirst().getData().get(0).getId();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    @Test
    public void browsesByCategoryAndAddsWithSpecifications() throws Exception {
        // Only the first dish is put into hot, so the 全部 page should list two goods and the hot
        // page only one.
        GoodsSteps.save(phone.server.addGoods(ShopServer.DEMO_PHONE, "member", "宫保鸡丁", 28), "typeId", hot);
        phone.server.addGoods(ShopServer.DEMO_PHONE, "member", "可乐", 3);
        phone.home(); // the home tab learns the shop is certified
        host();
        // list(null) is the 全部 page; it counts only once its view exists, so the wait also covers
        // the page being built.
        phone.waitFor(() -> phone.shows("热菜") && list(null) != null && list(null).getAdapter().getItemCount() == 2, 10_000);
        ((ViewPager) phone.view(R.id.vp_content)).setCurrentItem(1);
        // Moving the ViewPager to page 1 builds the hot category's page, which must list just the
        // one dish put in that category.
        phone.waitFor(() -> list(hot) != null && list(hot).getAdapter().getItemCount() == 1, 10_000);

        // the add gate: the deposit first
        phone.top().findViewById(1001).performClick();
        // Before any deposit is paid, the add button only raises this dialog and stays on the
        // list.
        phone.waitFor(() -> phone.shows("未缴纳保证金，请联系平台缴纳保证金"), 10_000);
        ShadowDialog.getLatestDialog().dismiss();
        // The bail payment is requested, then confirmed on the server side, so the second click
        // passes the deposit check.
        phone.api("PUT", "shopWalletApi/bailPay?payWay=alipay", null);
        phone.server.confirmBailPayment(ShopServer.DEMO_PHONE);
        phone.top().findViewById(1001).performClick();
        phone.waitFor(() -> phone.top(SingleBaseGoodsActivity.class) != null && phone.shows("下一步"), 10_000);

        phone.click(R.id.ll_type);
        // Confirming the type picker as it opens leaves the category that the final check expects
        // to be hot.
        phone.tap("确定");
        phone.click(R.id.et_goods_name);
        phone.enter("水煮鱼");
        phone.click(R.id.et_goods_count);
        phone.enter("50");
        // The screen holds 200 after 50 is typed, and 200 is also the stock that gets saved.
        assertEquals("200", phone.text(R.id.et_goods_count));
        phone.click(R.id.et_settlement_price);
        // The settlement price field is refused until an original price exists.
        assertEquals("请先输入店铺原价", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_original_price);
        phone.enter("100");
        phone.click(R.id.et_sell_price);
        phone.enter("99");
        // With an original price of 100 and a selling price of 99, the screen shows 9.8折 and not
        // 99/100 = 9.9折.
        assertEquals("9.8折", phone.text(R.id.tv_discount));
        phone.click(R.id.tv_btn);
        // Submitting without a settlement price is refused, so the step does not move on.
        assertEquals("结算价不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_settlement_price);
        phone.enter("95");
        // The 95 that is typed is replaced by 93.10, the value that is later stored as shopPrice.
        assertEquals("93.10", phone.text(R.id.et_settlement_price));
        phone.click(R.id.ct_specification);
        // With the specification switch turned on, the next button leads to the specification
        // list.
        phone.click(R.id.tv_btn);
        phone.waitFor(() -> phone.top(SpecificationListActivity.class) != null, 10_000);

        phone.click(R.id.tv_next);
        // An empty specification list blocks the step.
        assertEquals("规格不能为空", ShadowToast.getTextOfLatestToast());
        // One specification with two values, matching the speJson that is checked at the end.
        addSpecification("辣度", "微辣", "特辣");
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(PropagandaFileActivity.class) != null, 10_000);
        RecyclerView pictures = phone.view(R.id.recycler);
        // The picture list starts with a single tile, whose image opens the picker.
        phone.waitFor(() -> pictures.getChildCount() == 1, 10_000);
        pictures.getChildAt(0).findViewById(R.id.qy_im_image).performClick();
        // Advancing 200 ms lets the picker request go out before it is answered.
        phone.run(200);
        phone.answerPicker("fish.jpg");
        // After the answer, the picked picture is added next to the tile, so the count becomes 2.
        phone.waitFor(() -> pictures.getAdapter().getItemCount() == 2, 10_000);
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(SetMealTxtEditActivity.class) != null, 10_000);
        phone.click(R.id.im_add_content);
        phone.click(R.id.im_add_notice);
        // The rows added just above are laid out before their fields are filled in directly.
        phone.run(200);
        ((EditText) ((RecyclerView) phone.view(R.id.recycler_content)).getChildAt(0).findViewById(R.id.name)).setText("鱼");
        ((EditText) ((RecyclerView) phone.view(R.id.recycler_notice)).getChildAt(0).findViewById(R.id.notice)).setText("堂食");
        phone.click(R.id.tv_next);
        // Finishing the last step returns to the host, and the hot page now lists the new dish as
        // its second row.
        phone.waitFor(() -> phone.top(FragmentHost.class) != null, 10_000);
        phone.waitFor(() -> list(hot) != null && list(hot).getAdapter().getItemCount() == 2, 10_000);

        // newestId gives the latest goods of the member, which is the dish just saved through the
        // screens.
        JsonObject g = phone.server.goods(GoodsSteps.newestId("member"));
        assertEquals("水煮鱼", g.get("name").getAsString());
        assertEquals(hot, g.get("typeId").getAsString());
        assertEquals(200, g.get("stock").getAsInt());
        assertEquals(93.1, g.get("shopPrice").getAsDouble(), 0.001);
        assertEquals(1, g.get("isSpe").getAsInt());
        // The stored specification is a JSON array with one object that holds the name and its
        // values in the order they were entered.
        assertEquals("[{\"key\":\"辣度\",\"value\":[\"微辣\",\"特辣\"]}]", g.get("speJson").getAsString());
    }

    @Test
    public void shelfWantsSpecificationsAndActivityBlocksTakingOff() throws Exception {
        // Goods whose activity is applied for and then approved cannot be taken off the shelf.
        String running = phone.server.addGoods(ShopServer.DEMO_PHONE, "member", "活动鸡翅", 20);
        GoodsSteps.apply(running);
        phone.server.approveActivity(running);
        String id = phone.server.addGoods(ShopServer.DEMO_PHONE, "member", "水煮鱼", 58);
        // isSpe is set without any specification, so putting the dish back on the shelf must be
        // refused.
        GoodsSteps.save(id, "isSpe", "1");
        host();
        open("活动鸡翅");
        phone.click(R.id.tv_lower_shelf);
        assertTrue(phone.shows("该商品正在参与活动，不能进行下架!"));
        ShadowDialog.getLatestDialog().dismiss();
        // Back to the host's list, so that open can tap the next row.
        phone.top().onBackPressed();

        open("水煮鱼");
        phone.click(R.id.tv_lower_shelf);
        assertTrue(phone.shows("是否下架该商品？"));
        phone.click(R.id.tv_confirm);
        // After confirming, the button reads 上架, meaning the dish is now off the shelf.
        phone.waitFor(() -> "上架".equals(phone.text(R.id.tv_lower_shelf)), 10_000);
        phone.click(R.id.tv_lower_shelf);
        // Going back on the shelf is refused while the specification list is empty.
        assertEquals("请先完善该商品的规格", ShadowToast.getTextOfLatestToast());

        phone.click(R.id.re_specifications);
        // Opened from the detail screen, the specification list shows 提交 as its action.
        phone.waitFor(() -> phone.top(SpecificationListActivity.class) != null && phone.shows("提交"), 10_000);
        addSpecification("份量", "大份");
        phone.click(R.id.tv_next);
        // Submitting returns to the detail screen, which now shows the value that was added.
        phone.waitFor(() -> phone.top(SingleGoodsActivity.class) != null && phone.shows("大份"), 10_000);
        phone.click(R.id.tv_lower_shelf);
        phone.waitFor(() -> "下架".equals(phone.text(R.id.tv_lower_shelf)), 10_000);
        // The stored state is 1 once the dish is back on the shelf.
        assertEquals(1, phone.server.goods(id).get("state").getAsInt());
    }

    @Test
    public void editsBaseInfoAndContentThenDeletesWithoutAsking() throws Exception {
        String id = phone.server.addGoods(ShopServer.DEMO_PHONE, "member", "水煮鱼", 58);
        GoodsSteps.save(id, "typeId", hot);
        phone.server.addGoods(ShopServer.DEMO_PHONE, "member", "可乐", 3);
        host();
        open("水煮鱼");

        phone.click(R.id.re_base_edit);
        phone.waitFor(() -> phone.top(SingleBaseGoodsActivity.class) != null && phone.shows("热菜"), 10_000);
        phone.click(R.id.tv_btn);
        // The seeded dish fails the 9.8折 price check as soon as it is submitted unchanged.
        assertEquals("必须小于等于店铺原价的9.8折", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_original_price);
        phone.enter("80");
        phone.click(R.id.et_sell_price);
        // 58 ≤ 80 × 0.98 = 78.4, so the price check passes and the missing settlement price is the
        // next thing refused.
        phone.enter("58");
        phone.click(R.id.tv_btn);
        assertEquals("结算价不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.et_settlement_price);
        phone.enter("50");
        phone.click(R.id.tv_btn);
        // The detail screen shows the new original price 80 with two decimals.
        phone.waitFor(() -> phone.top(SingleGoodsActivity.class) != null && "80.00".equals(phone.text(R.id.del_price)), 10_000);
        // Here the settlement price is stored as typed, 50.
        assertEquals(50.0, phone.server.goods(id).get("shopPrice").getAsDouble(), 0.001);

        phone.click(R.id.re_txt_img_edit);
        phone.waitFor(() -> phone.top(TxtImageEditActivity.class) != null, 10_000);
        phone.click(R.id.tv_next);
        // An empty text-and-image body is refused.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.tv_add_txt);
        phone.enter("鲜鱼现做");
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(SingleGoodsActivity.class) != null, 10_000);
        // The body is saved on the server, checked by the text it contains.
        phone.waitFor(() -> phone.server.goods(id).get("content").getAsString().contains("鲜鱼现做"), 10_000);

        // Delete acts at once with no confirm dialog, goes back to the host and drops the row from
        // the 全部 page.
        phone.click(R.id.tv_del);
        phone.waitFor(() -> phone.top(FragmentHost.class) != null && list(null) != null
                && Phone.find(list(null), "可乐") != null && Phone.find(list(null), "水煮鱼") == null, 10_000);
        // Deleted goods stay on the server, with delFlag set to 1.
        assertEquals(1, phone.server.goods(id).get("delFlag").getAsInt());
    }

    /** Goods with a video and no pictures: the banner holds the video, and a tap plays it. */
    @Test
    public void videoWithoutPictures() throws Exception {
        // Only a video path is saved, and no picture.
        GoodsSteps.save(phone.server.addGoods(ShopServer.DEMO_PHONE, "member", "酸菜鱼", 48), "video", "upload/v.mp4");
        host();
        open("酸菜鱼");
        assertTrue(GoodsSteps.playsTheOnlyBannerPage(phone));
    }

    /** Back to the page from a page stacked over it in its host: its view is made anew and loads its categories again. */
    @Test
    public void viewRebuiltOnBackStackReturn() throws Exception {
        host();
        phone.waitFor(() -> phone.shows("热菜") && list(null) != null, 10_000);
        FragmentHost host = phone.top(FragmentHost.class);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.custom, new Fragment())
                .addToBackStack(null).commit();
        // The empty fragment replaces the hosted one, so its view and child pages go and
        // list(null) becomes null.
        phone.waitFor(() -> list(null) == null, 10_000);
        host.onBackPressed();
        // Popping the back stack builds the view again, and the categories and 全部 page load
        // afresh.
        phone.waitFor(() -> phone.shows("热菜") && list(null) != null, 10_000);
    }

    /** AddSpecificationActivity from 添加规格, with its checks; values through GoodsTypeActivity. */
    private void addSpecification(String name, String... values) throws Exception {
        RecyclerView specs = phone.view(R.id.recycler);
        // The row count is taken before adding, because the wait at the end expects exactly one
        // more row.
        int before = specs.getAdapter().getItemCount();
        phone.click(R.id.tv_add_specification);
        phone.waitFor(() -> phone.top(AddSpecificationActivity.class) != null, 10_000);
        phone.click(R.id.tv_add_specification);
        // Each check in turn: the name is required first, then at least one value.
        assertEquals("规格名称不能为空", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.spe_name);
        // Tapping the name field opens the GoodsTypeActivity input screen, which input then fills.
        input(name);
        phone.click(R.id.tv_add_specification);
        assertEquals("规格值不能为空", ShadowToast.getTextOfLatestToast());
        for (String value : values) {
            ViewGroup tags = phone.view(R.id.tabView);
            // The last child of the tag group is the one that opens the input for a new value.
            tags.getChildAt(tags.getChildCount() - 1).performClick();
            input(value);
        }
        phone.click(R.id.tv_add_specification);
        // Back on the list, which now holds one more specification.
        phone.waitFor(() -> phone.top(SpecificationListActivity.class) != null && specs.getAdapter().getItemCount() == before + 1, 10_000);
    }

    private void input(String value) throws Exception {
        // Sets the text on the GoodsTypeActivity input, submits it, and waits for
        // AddSpecificationActivity to come back.
        phone.waitFor(() -> phone.top(GoodsTypeActivity.class) != null, 10_000);
        ((EditText) phone.view(R.id.et_input)).setText(value);
        phone.click(R.id.im_submit);
        phone.waitFor(() -> phone.top(AddSpecificationActivity.class) != null, 10_000);
    }

    private void host() {
        // FragmentHost builds SingleGoodsFragment by reflection from this class name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class);
        intent.putExtra("fragment", SingleGoodsFragment.class.getName());
        phone.launch(intent);
    }

    private void open(String name) throws Exception {
        // Waits until the row exists on the 全部 page, since the list loads asynchronously.
        phone.waitFor(() -> phone.top(FragmentHost.class) != null && list(null) != null
                && Phone.find(list(null), name) != null, 10_000);
        Phone.row(list(null), name).performClick();
        // The detail screen counts as open only once it shows the name.
        phone.waitFor(() -> phone.top(SingleGoodsActivity.class) != null && phone.shows(name), 10_000);
    }

    /** The list page of this category (null: 全部). */
    private RecyclerView list(String typeId) {
        FragmentHost host = phone.top(FragmentHost.class);
        // FragmentHost adds its fragment under the tag "hosted".
        Fragment hosted = host == null ? null : host.getSupportFragmentManager().findFragmentByTag("hosted");
        if (hosted == null) {
            return null;
        }
        for (Fragment f : hosted.getChildFragmentManager().getFragments()) {
            // A page with no arguments, or with no typeId, is the 全部 page.
            String t = f.getArguments() == null ? null : f.getArguments().getString("typeId");
            // Pages whose view is not built yet, or has been destroyed, are skipped, so null means
            // the page is not on screen.
            if (f.getView() != null && (typeId == null ? t == null : typeId.equals(t))) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        return null;
    }
}
