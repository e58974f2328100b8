/*
 * Hides the soft keyboard for the window that holds the given view. HIDE_NOT_ALWAYS leaves in
 * place a keyboard that was shown with SHOW_FORCED.
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

//隐藏软键盘
public class SoftkeyboardUtil {
    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyBoard(Context context, View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
