/*
 * Starts the category screen directly and adds two categories through the editor, each add first
 * passing the editor's two empty-field checks. The second category, with sort 1, must list above
 * the first, which has sort 2. The test then renames a row and deletes another after confirming. A
 * relaunch checks that both changes came back from the server and were not just local list edits.
 */
package com.obnoria.fantuanstore.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** G10: the goods categories (unreached from the tabs; started directly): list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class DeleteGoodsTypeActivityTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        phone.logIn();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    @Test
    public void addsEditsAndDeletesCategories() throws Exception {
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), DeleteGoodsTypeActivity.class));
        RecyclerView list = phone.view(R.id.recycler);
        add("凉菜", "2");
        phone.waitFor(() -> list.getChildCount() == 1, 10_000);
        add("热菜", "1");
        // Sort "1" ranks above "2", so 热菜, added second, must appear in row 0.
        phone.waitFor(() -> list.getChildCount() == 2 && "热菜".equals(Phone.text(list.getChildAt(0), R.id.item_content)), 10_000);

        // Row 1 holds 凉菜; tapping its text opens the editor with its name and sort filled in.
        list.getChildAt(1).findViewById(R.id.item_content).performClick();
        phone.waitFor(() -> phone.top(GoodsSrotTypeActivity.class) != null, 10_000);
        assertEquals("凉菜", phone.text(R.id.et_input));
        assertEquals("2", phone.text(R.id.et_sort));
        ((EditText) phone.view(R.id.et_input)).setText("冷菜");
        phone.click(R.id.im_submit);
        phone.waitFor(() -> phone.top(DeleteGoodsTypeActivity.class) != null && phone.shows("冷菜"), 10_000);

        // Row 0 is still 热菜 after the rename, so this deletes it; a confirm dialog comes first.
        list.getChildAt(0).findViewById(R.id.ll_del).performClick();
        assertTrue(phone.shows("删除该分类后，该分类下的商品将无类型，是否继续？"));
        phone.click(R.id.tv_confirm);
        // Counts adapter items, not child views, so the check does not depend on which views are
        // attached.
        phone.waitFor(() -> list.getAdapter().getItemCount() == 1 && !phone.shows("热菜"), 10_000);
        phone.top().onBackPressed();
        // A fresh launch reloads from the server, proving that the rename and the delete were
        // stored.
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), DeleteGoodsTypeActivity.class));
        phone.waitFor(() -> phone.shows("冷菜") && !phone.shows("热菜"), 10_000);
    }

    /** The editor's checks: a name, then a sort. */
    private void add(String name, String sort) throws Exception {
        // Submits three times to pass the editor's checks in order: the name is checked before the
        // sort, each with its own toast, and only a full entry returns to the list.
        phone.click(R.id.tv_add);
        phone.waitFor(() -> phone.top(GoodsSrotTypeActivity.class) != null, 10_000);
        phone.click(R.id.im_submit);
        assertEquals("分类名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.view(R.id.et_input)).setText(name);
        phone.click(R.id.im_submit);
        assertEquals("排序不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.view(R.id.et_sort)).setText(sort);
        phone.click(R.id.im_submit);
        phone.waitFor(() -> phone.top(DeleteGoodsTypeActivity.class) != null, 10_000);
    }
}
