// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): one to three
// linked columns of items (shown by toString()); column 2 lists options2.get(choice in column 1),
// column 3 options3.get(choice 1).get(choice 2). 确定 calls onOptionsSelect with the chosen indexes
// (0 for columns not shown); with nothing to choose it only closes.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;
    private NumberPicker wv_option1;
    private NumberPicker wv_option2;
    private NumberPicker wv_option3;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        // Columns are made only on the first call, so a later call with more or fewer levels keeps
        // the first column count in this stub, while the library shows or hides its second and
        // third wheels on every setPicker call.
        if (wv_option1 == null) {
            NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (picker == wv_option1) {
                        fill(wv_option2, items2(), value(wv_option2));
                    }
                    fill(wv_option3, items3(), value(wv_option3));
                }
            };
            wv_option1 = addWheel();
            wv_option1.setOnValueChangedListener(relink);
            if (options2Items != null) {
                wv_option2 = addWheel();
                wv_option2.setOnValueChangedListener(relink);
            }
            if (options2Items != null && options3Items != null) {
                wv_option3 = addWheel();
            }
        }
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        fill(wv_option1, mOptions1Items, option1);
        fill(wv_option2, items2(), option2);
        fill(wv_option3, items3(), option3);
    }

    private List<?> items2() {
        int i = value(wv_option1);
        return mOptions2Items != null && i < mOptions2Items.size() ? mOptions2Items.get(i) : null;
    }

    private List<?> items3() {
        int i = value(wv_option1);
        int j = value(wv_option2);
        if (mOptions3Items == null || i >= mOptions3Items.size() || mOptions3Items.get(i) == null
                || j >= mOptions3Items.get(i).size()) {
            return null;
        }
        return mOptions3Items.get(i).get(j);
    }

    private static int value(NumberPicker wheel) {
        return wheel == null ? 0 : wheel.getValue();
    }

    /**
     * Shows items in the column, on index select (kept inside the list).
     */
    private static void fill(NumberPicker wheel, List<?> items, int select) {
        if (wheel == null) {
            return;
        }
        String[] labels;
        if (items == null || items.isEmpty()) {
            labels = new String[]{""};
        } else {
            labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                // Every item shows by toString() here, while the library shows getPickerViewText()
                // for items that implement IPickerViewData.
                labels[i] = String.valueOf(items.get(i));
            }
        }
        // The old labels must go first: the range may not be longer than the labels shown.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(select, labels.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    protected void returnData(View submitView) {
        if (mPickerOptions.optionsSelectListener == null || mOptions1Items == null || mOptions1Items.isEmpty()) {
            return;
        }
        mPickerOptions.optionsSelectListener.onOptionsSelect(value(wv_option1), value(wv_option2),
                value(wv_option3), submitView);
    }
}
