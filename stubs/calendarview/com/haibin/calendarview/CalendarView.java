// Stand-in for CalendarView (com.haibin:calendarview), which no registry here serves: one month at a time, drawn by the MonthView named in the layout.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one month through a MonthView child. The layout names the MonthView class with
 * {@code app:month_view="com.example.MyMonthView"} (attribute "month_view" in the res-auto
 * namespace; the class needs a (Context) constructor); without it nothing is drawn, though the
 * month logic still works. scrollToPre/scrollToNext change month and call OnMonthChangeListener;
 * getCurYear/Month/Day are today's date.
 */
public class CalendarView extends FrameLayout {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private Map<String, Calendar> schemeDates = new HashMap<>();
    private MonthView monthView;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shownYear = today.get(java.util.Calendar.YEAR);
        shownMonth = today.get(java.util.Calendar.MONTH) + 1;
        selected = BaseView.toCalendar(today, today, shownMonth);
        String monthViewClass = attributeValue(attrs, "month_view");
        if (monthViewClass != null && monthViewClass.length() > 0) {
            try {
                Class<?> cls = Class.forName(monthViewClass, true, context.getClassLoader());
                setMonthView((MonthView) cls.getConstructor(Context.class).newInstance(context));
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w("CalendarView", "cannot create month_view " + monthViewClass, e);
            }
        }
    }

    /**
     * The attribute in the res-auto namespace, else any attribute of that local name (aapt may
     * rewrite res-auto to the app's own namespace URI).
     */
    private static String attributeValue(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        String value = attrs.getAttributeValue(RES_AUTO, name);
        for (int i = 0; value == null && i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                value = attrs.getAttributeValue(i);
            }
        }
        return value;
    }

    /** Replaces the MonthView drawing the month (null: draw nothing). */
    public void setMonthView(MonthView view) {
        if (monthView != null) {
            removeView(monthView);
        }
        monthView = view;
        if (view != null) {
            view.mDaySelectListener = calendar -> selected = calendar;
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            refresh();
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Replaces every scheme mark; keys are Calendar.toString() (yyyyMMdd). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates != null ? new HashMap<>(schemeDates) : new HashMap<>();
        refresh();
    }

    public Map<String, Calendar> getSchemeDates() {
        return Collections.unmodifiableMap(schemeDates);
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    private void moveMonth(int delta) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1 + delta, 1);
        shownYear = c.get(java.util.Calendar.YEAR);
        shownMonth = c.get(java.util.Calendar.MONTH) + 1;
        refresh();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
    }

    private void refresh() {
        if (monthView != null) {
            monthView.setItems(BaseView.monthGrid(shownYear, shownMonth, today), schemeDates, selected);
        }
    }
}
