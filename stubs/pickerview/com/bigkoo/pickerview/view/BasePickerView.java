// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry here serves: a plain AlertDialog holding NumberPicker columns.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Shows its columns in an AlertDialog with a title and submit/cancel buttons; subclasses build
 * the columns and answer the listener on submit.
 */
public abstract class BasePickerView {

    protected final Context context;
    private final String title;
    private final Integer titleColor;
    private final Integer titleBgColor;
    private AlertDialog dialog;
    protected LinearLayout contentContainer;

    protected BasePickerView(Context context, String title, Integer titleColor, Integer titleBgColor) {
        this.context = context;
        this.title = title;
        this.titleColor = titleColor;
        this.titleBgColor = titleBgColor;
    }

    /** Fills {@link #contentContainer} with the columns for the current data. */
    protected abstract void buildColumns(LinearLayout container);

    /** Called when the submit button is pressed. */
    protected abstract void returnData(View clickView);

    /**
     * This stub always shows its columns in an AlertDialog and rebuilds them on every show, unlike
     * the library's view, which by default attaches itself to the activity's decor view at the
     * bottom of the screen and uses a dialog only when set to.
     */
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.setGravity(Gravity.CENTER);
        buildColumns(contentContainer);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(contentContainer)
                .setPositiveButton("\u786e\u5b9a", (DialogInterface d, int which) -> returnData(contentContainer)) // 确定
                .setNegativeButton("\u53d6\u6d88", null); // 取消
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int pad = dp(12);
            titleView.setPadding(pad, pad, pad, pad);
            if (titleColor != null) titleView.setTextColor(titleColor);
            if (titleBgColor != null) titleView.setBackgroundColor(titleBgColor);
            builder.setCustomTitle(titleView);
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    protected NumberPicker newColumn(LinearLayout container) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(dp(4), 0, dp(4), 0);
        container.addView(picker, lp);
        return picker;
    }

    /** Replaces a column's values; an empty column shows one blank, disabled entry. */
    protected static void setColumnValues(NumberPicker picker, String[] values, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        if (values.length == 0) {
            picker.setMaxValue(0);
            picker.setDisplayedValues(new String[]{""});
            picker.setEnabled(false);
        } else {
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
            picker.setValue(Math.max(0, Math.min(selected, values.length - 1)));
            picker.setEnabled(true);
        }
        picker.setWrapSelectorWheel(false);
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
