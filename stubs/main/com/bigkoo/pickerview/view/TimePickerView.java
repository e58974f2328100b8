// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): one column per field
// switched on by setType (year, month, day, hour, minute, second), opened on the preset date and kept
// inside the range (a column's limits follow the columns before it, days follow the month). 确定
// calls onTimeSelect with the chosen date; hour, minute and second not shown are 0, a date part not
// shown is the preset date's.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    // Field values as shown: year, month 1-12, day, hour, minute, second.
    private final int[] mValues = new int[6];
    private final int[] mStart;
    private final int[] mEnd;
    private final boolean[] mType;
    private final NumberPicker[] mWheels = new NumberPicker[6];

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        mType = pickerOptions.type;
        Calendar start = pickerOptions.startDate;
        Calendar end = pickerOptions.endDate;
        // A start after the end quietly falls back to 1900 to 2100 here; the library throws
        // IllegalArgumentException for it.
        if (start == null || end == null || start.after(end)) {
            start = Calendar.getInstance();
            start.set(1900, 0, 1, 0, 0, 0);
            end = Calendar.getInstance();
            end.set(2100, 11, 31, 23, 59, 59);
        }
        mStart = fields(start);
        mEnd = fields(end);
        int[] date = fields(pickerOptions.date != null ? pickerOptions.date : Calendar.getInstance());
        for (int i = 0; i < 6; i++) {
            // Time parts not shown are not chosen: they count as 0.
            mValues[i] = (i >= 3 && !mType[i]) ? 0 : date[i];
        }

        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (int i = 0; i < 6; i++) {
                    if (mWheels[i] == picker) {
                        mValues[i] = newVal;
                    }
                }
                refresh();
            }
        };
        for (int i = 0; i < 6; i++) {
            if (mType[i]) {
                final String label = LABELS[i];
                mWheels[i] = addWheel();
                mWheels[i].setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
                mWheels[i].setOnValueChangedListener(changed);
            }
        }
        refresh();
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /**
     * Works out each shown column's limits from the ones before it and keeps its value inside them.
     * While every earlier field equals the range start's, a column starts at the start's value; the
     * same holds for the end.
     */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            if (mType[i]) {
                int min = atStart ? mStart[i] : lowest(i);
                int max = atEnd ? mEnd[i] : highest(i);
                mValues[i] = Math.max(min, Math.min(mValues[i], max));
                NumberPicker wheel = mWheels[i];
                // Set in the order that never leaves the wheel with min above max.
                if (min > wheel.getMaxValue()) {
                    wheel.setMaxValue(max);
                    wheel.setMinValue(min);
                } else {
                    wheel.setMinValue(min);
                    wheel.setMaxValue(max);
                }
                wheel.setValue(mValues[i]);
                wheel.setWrapSelectorWheel(mPickerOptions.cyclic);
            }
            atStart = atStart && mValues[i] == mStart[i];
            atEnd = atEnd && mValues[i] == mEnd[i];
        }
    }

    private int lowest(int field) {
        return field == 1 || field == 2 ? 1 : 0;
    }

    private int highest(int field) {
        switch (field) {
            case 1:
                return 12;
            case 2:
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(mValues[0], mValues[1] - 1, 1);
                return c.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    @Override
    protected void returnData(View submitView) {
        if (mPickerOptions.timeSelectListener == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mValues[0], mValues[1] - 1, mValues[2], mValues[3], mValues[4], mValues[5]);
        mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), submitView);
    }
}
