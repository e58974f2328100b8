/*
 * Checks that an item's spec JSON is flattened into one comma-separated line, listed spec by spec
 * and value by value in order.
 */
package com.obnoria.fantuanstore.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ordered item's specs shown as one line of values. */
@RunWith(RobolectricTestRunner.class)
public class SpecificationUtilTest {

    @Test
    public void everyValueOfEverySpecIsSeparatedByAComma() {
        String spe = "[{\"key\":\"颜色\",\"value\":[\"红\",\"蓝\"]},{\"key\":\"尺寸\",\"value\":[\"大\",\"小\"]}]";
        assertEquals("红,蓝,大,小", SpecificationUtil.getOrderSpeStr(spe));
    }
}
