/*
 * Seeds two reviews on the server, one with two picture paths, opens them through home's 评价, and
 * checks the 全部, 待回复 and 已回复 tabs around a reply. The helpers rows and row read the laid-out
 * review list, so the waits poll them until the list has reloaded after each tab change or reply.
 */
package com.obnoria.fantuanstore.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.server.ShopServer;
import com.zennedor.qyuilib.activity.ShowImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** B5: reading the reviews by tab and replying to one (评价 on home → CommentActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /** The shown review rows, by their content. */
    private ViewGroup row(String content) {
        // Matches with contentEquals because getText returns a CharSequence; returns null when no
        // laid-out row has that content, which the waits use to test that a review is gone.
        ViewGroup list = phone.view(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (content.contentEquals(((TextView) row.findViewById(R.id.tv_content)).getText())) {
                return row;
            }
        }
        return null;
    }

    private int rows() {
        return ((ViewGroup) phone.view(R.id.recycler)).getChildCount();
    }

    @Test
    public void readByTabAndReply() throws Exception {
        phone.server.addComment(ShopServer.DEMO_PHONE, "小明", 8, "好吃", "");
        // The picture paths are stored comma-joined.
        phone.server.addComment(ShopServer.DEMO_PHONE, "小红", 6, "一般", "upload/x.png,upload/y.png");
        phone.home();
        phone.tap("评价");
        phone.waitFor(() -> phone.top(CommentActivity.class) != null && rows() == 2, 5_000);

        ViewGroup images = row("一般").findViewById(R.id.image_recycler);
        // Tapping the second picture opens the viewer at position 1, and each URL is Api.HOST
        // followed by the stored path.
        images.getChildAt(1).performClick();
        phone.waitFor(() -> phone.top(ShowImageActivity.class) != null, 5_000);
        Intent viewer = phone.top().getIntent();
        assertEquals(Arrays.asList(Api.HOST + "upload/x.png", Api.HOST + "upload/y.png"), viewer.getStringArrayListExtra("qy_image_urls"));
        assertEquals(1, viewer.getIntExtra("qy_image_position", -1));
        phone.top().finish();
        phone.waitFor(() -> phone.top(CommentActivity.class) != null, 5_000);

        phone.tap("待回复");
        row("一般").findViewById(R.id.tv_call_back).performClick();
        phone.enter("");
        // An empty reply is refused, and the reply popup stays open for another try.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        phone.enter("谢谢惠顾");
        // After the reply, the review leaves 待回复, which then holds one row.
        phone.waitFor(() -> rows() == 1 && row("一般") == null, 5_000);

        phone.tap("已回复");
        phone.waitFor(() -> rows() == 1 && row("一般") != null, 5_000);
        // Under 已回复 the reply button is hidden and the reply text shows.
        assertEquals(View.GONE, row("一般").findViewById(R.id.tv_call_back).getVisibility());
        assertTrue(phone.shows("谢谢惠顾"));
        phone.tap("全部");
        phone.waitFor(() -> rows() == 2, 5_000);
    }
}
