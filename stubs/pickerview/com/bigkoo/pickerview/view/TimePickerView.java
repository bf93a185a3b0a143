// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry here serves: year/month/day/hour/minute/second columns in a dialog.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Columns follow setType (year, month, day, hours, minutes, seconds). Hidden columns keep the
 * value of the initial date (now), as the wheels of the real view do.
 */
public class TimePickerView extends BasePickerView {

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar startDate;
    private final Calendar endDate;
    private final Calendar date = Calendar.getInstance();
    private final NumberPicker[] columns = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String title,
                          Calendar startDate, Calendar endDate) {
        super(context, title, null, null);
        this.listener = listener;
        this.type = type.clone();
        this.startDate = startDate;
        this.endDate = endDate;
    }

    private int startYear() {
        return startDate != null ? startDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
    }

    private int endYear() {
        return endDate != null ? endDate.get(Calendar.YEAR) : DEFAULT_END_YEAR;
    }

    @Override
    protected void buildColumns(LinearLayout container) {
        int year = Math.max(startYear(), Math.min(endYear(), date.get(Calendar.YEAR)));
        int[] values = {year, date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)};
        int[] mins = {startYear(), 1, 1, 0, 0, 0};
        // Only the year column follows the range here, while months and days span the whole year
        // and month, unlike the library's wheels, which narrow them in the first and last year of
        // the range. A date outside the range is instead clamped to it on submit.
        int[] maxs = {endYear(), 12, daysIn(values[0], values[1]), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            NumberPicker column = newColumn(container);
            column.setMinValue(mins[i]);
            column.setMaxValue(maxs[i]);
            column.setValue(values[i]);
            column.setFormatter(i == 0 ? null : v -> v < 10 ? "0" + v : String.valueOf(v));
            column.setVisibility(type[i] ? View.VISIBLE : View.GONE);
            columns[i] = column;
        }
        NumberPicker.OnValueChangeListener updateDays = (picker, oldVal, newVal) -> {
            int max = daysIn(columns[0].getValue(), columns[1].getValue());
            columns[2].setMaxValue(max);
        };
        columns[0].setOnValueChangedListener(updateDays);
        columns[1].setOnValueChangedListener(updateDays);
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void returnData(View clickView) {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(columns[0].getValue(), columns[1].getValue() - 1, columns[2].getValue(),
                columns[3].getValue(), columns[4].getValue(), columns[5].getValue());
        if (startDate != null && picked.before(startDate)) picked.setTimeInMillis(startDate.getTimeInMillis());
        if (endDate != null && picked.after(endDate)) picked.setTimeInMillis(endDate.getTimeInMillis());
        date.setTimeInMillis(picked.getTimeInMillis());
        if (listener != null) {
            listener.onTimeSelect(picked.getTime(), clickView);
        }
    }
}
