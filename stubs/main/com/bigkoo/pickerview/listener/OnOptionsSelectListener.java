// Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview.listener): gets the
// chosen index of each column (0 for columns not shown) when the options picker is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
