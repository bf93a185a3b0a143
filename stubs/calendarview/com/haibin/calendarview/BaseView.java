// Stand-in for CalendarView (com.haibin:calendarview), which no registry here serves: paints and cell metrics shared by MonthView and WeekView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws a grid of days, 7 columns wide. Subclasses decide what each cell looks like through the
 * onDrawSelected / onDrawScheme / onDrawText hooks; onPreviewHook runs before each draw.
 */
public abstract class BaseView extends View {

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();

    /** Cell size in px; mItemHeight defaults to 56dp, mItemWidth is the view width / 7. */
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline of the day number inside a cell, from the cell top. */
    protected float mTextBaseLine;

    /** Days currently laid out, row by row. */
    protected List<Calendar> mItems = new ArrayList<>();
    /** The selected day (today unless the user tapped another). */
    protected Calendar mSelectedCalendar;
    OnDaySelectListener mDaySelectListener;

    interface OnDaySelectListener {
        void onDaySelected(Calendar calendar);
    }

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These colors and the 16sp size are fixed in this stub, while the library's BaseView
        // takes its text and selection colors and sizes from the CalendarView's layout attributes.
        initPaint(mCurMonthTextPaint, 0xFF111111, 16);
        initPaint(mOtherMonthTextPaint, 0xFFE1E1E1, 16);
        initPaint(mSelectTextPaint, 0xFF111111, 16);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x50CFCFCF);
        // The 56dp cell height is fixed here, whereas the library reads the item height from a
        // CalendarView layout attribute.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        updateBaseLine();
    }

    private void initPaint(Paint paint, int color, float sp) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    void updateBaseLine() {
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    /** Number of rows drawn. */
    protected int getRowCount() {
        return (mItems.size() + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getRowCount() * mItemHeight;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /** Runs before the cells are drawn: the place to adjust paints. */
    protected void onPreviewHook() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = getPaddingLeft() + (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean isSelected = calendar.equals(mSelectedCalendar);
            boolean hasScheme = calendar.hasScheme();
            if (hasScheme) {
                boolean isDrawSelected = false;
                if (isSelected) {
                    isDrawSelected = drawSelected(canvas, calendar, x, y, true);
                }
                if (isDrawSelected || !isSelected) {
                    drawScheme(canvas, calendar, x, y);
                }
            } else if (isSelected) {
                drawSelected(canvas, calendar, x, y, false);
            }
            drawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    abstract boolean drawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    abstract void drawScheme(Canvas canvas, Calendar calendar, int x, int y);

    abstract void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int column = (int) ((event.getX() - getPaddingLeft()) / mItemWidth);
            int row = (int) (event.getY() / mItemHeight);
            int index = row * 7 + column;
            if (column >= 0 && column < 7 && index >= 0 && index < mItems.size()) {
                Calendar calendar = mItems.get(index);
                mSelectedCalendar = calendar;
                invalidate();
                if (mDaySelectListener != null) {
                    mDaySelectListener.onDaySelected(calendar);
                }
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Lays out the given days, copying the scheme text from the scheme map by yyyyMMdd. */
    void setItems(List<Calendar> items, Map<String, Calendar> schemes, Calendar selected) {
        for (Calendar calendar : items) {
            Calendar scheme = schemes != null ? schemes.get(calendar.toString()) : null;
            calendar.setScheme(scheme != null ? scheme.getScheme() : null);
        }
        mItems = items;
        mSelectedCalendar = selected;
        requestLayout();
        invalidate();
    }

    /** Days of one month as a 6-row grid starting on Sunday, with leading/trailing days. */
    static List<Calendar> monthGrid(int year, int month, java.util.Calendar today) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // The grid always begins on Sunday in this stub, while the library lets the layout choose
        // the first day of the week.
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        List<Calendar> days = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            days.add(toCalendar(c, today, month));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    static Calendar toCalendar(java.util.Calendar c, java.util.Calendar today, int shownMonth) {
        Calendar calendar = new Calendar();
        calendar.setYear(c.get(java.util.Calendar.YEAR));
        calendar.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.setCurrentMonth(calendar.getMonth() == shownMonth);
        calendar.setCurrentDay(calendar.getYear() == today.get(java.util.Calendar.YEAR)
                && calendar.getMonth() == today.get(java.util.Calendar.MONTH) + 1
                && calendar.getDay() == today.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }
}
