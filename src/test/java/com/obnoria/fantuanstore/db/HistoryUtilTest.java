package com.obnoria.fantuanstore.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map search history (M1): newest first, a repeated word moves to the front once, clearing empties it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryUtilTest {

    @Test
    public void newestFirstWithoutRepeats() {
        // The singleton is cleared so that getInstance builds a store for this test's application.
        HistoryUtil.instance = null;
        HistoryUtil history = HistoryUtil.getInstance(RuntimeEnvironment.getApplication());
        history.add("火锅");
        history.add("烧烤");
        history.add("奶茶");
        // A repeat moves to the front instead of being added twice: adding 火锅, 烧烤, 奶茶, 火锅 gives
        // [火锅, 奶茶, 烧烤].
        history.add("火锅");
        assertEquals("[火锅, 奶茶, 烧烤]", history.getCacheList().toString());
        history.deleteCache();
        assertEquals(0, history.getCacheList().size());
    }
}
