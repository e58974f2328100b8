// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview.view): the picker sheet.
// show() lays a dimmed layer over the decor view (the screen's root view given to the builder, else
// the activity's content) with a panel at the bottom: a bar with 取消, the title and 确定, over a row
// of wheel columns (NumberPickers). 确定 hands the choice to the listener and closes; 取消 or a tap
// on the dimmed part closes without a choice.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    private final FrameLayout rootView;
    private final LinearLayout wheelsView;

    protected BasePickerView(PickerOptions pickerOptions) {
        mPickerOptions = pickerOptions;
        context = pickerOptions.context;

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(pickerOptions.bgColorWheel);
        // Taps on the panel must not reach the dimmed layer.
        panel.setClickable(true);
        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        RelativeLayout bar = new RelativeLayout(context);
        bar.setBackgroundColor(pickerOptions.bgColorTitle);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        TextView btnCancel = barText("取消", pickerOptions.textColorCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(btnCancel, cancelParams);

        TextView tvTitle = barText(pickerOptions.textContentTitle, pickerOptions.textColorTitle);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(tvTitle, titleParams);

        TextView btnSubmit = barText("确定", pickerOptions.textColorConfirm);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData(v);
                dismiss();
            }
        });
        RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        submitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(btnSubmit, submitParams);

        wheelsView = new LinearLayout(context);
        wheelsView.setOrientation(LinearLayout.HORIZONTAL);
        wheelsView.setGravity(Gravity.CENTER);
        wheelsView.setPadding(dp(10), dp(10), dp(10), dp(10));
        panel.addView(wheelsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView barText(String text, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(15), 0, dp(15), 0);
        return textView;
    }

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Adds one wheel column (the row splits its width evenly).
     */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        // Chosen by turning only, no keyboard.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheelsView.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Hands the current choice to the listener (确定 was tapped).
     */
    protected abstract void returnData(View submitView);

    public void show() {
        if (rootView.getParent() != null) {
            return;
        }
        ViewGroup decorView = mPickerOptions.decorView;
        // Without a decor view, this stub uses the activity's content view and shows nothing for a
        // non-activity context; the library casts the context to Activity and takes its window's
        // decor view.
        if (decorView == null && context instanceof Activity) {
            decorView = ((Activity) context).findViewById(android.R.id.content);
        }
        if (decorView != null) {
            // The panel appears at once; the library slides it in.
            decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        // The panel is removed at once; the library slides it out first.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
