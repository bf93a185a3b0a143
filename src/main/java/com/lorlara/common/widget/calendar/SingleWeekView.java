/*
 * Draws one row of a week strip for the calendar library. The selected day gets a circle image.
 * Scheme text is drawn at the cell's bottom edge. Today's cell shows a single character in place
 * of its number, plus a box image drawn over the text. The constructor loads both images.
 * onPreviewHook enlarges the selected-text paint to 17dp, and both images are centred using
 * mItemWidth and mItemHeight.
 */
package com.lorlara.common.widget.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.blankj.utilcode.util.ImageUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.lorlara.dolphin.R;

public class SingleWeekView extends WeekView {

    private Bitmap circleBitmap;
    /**
     * Drawn only on today's cell, after its text, so it lies on top.
     */
    private Bitmap boxBitmap;
    private Paint mPaint = new Paint();
    private Paint mScheme = new Paint();

    public SingleWeekView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF3EC07E);
        mPaint.setFakeBoldText(true);
        mPaint.setTextSize(dipToPx(context, 15));

        mScheme.setAntiAlias(true);
        mScheme.setTextAlign(Paint.Align.CENTER);
        mScheme.setColor(0xFFFFC102);
        mScheme.setTextSize(dipToPx(context, 14));


        circleBitmap = ImageUtils.drawable2Bitmap(context.getDrawable(R.mipmap.find_sign_circle));
        boxBitmap = ImageUtils.drawable2Bitmap(context.getDrawable(R.mipmap.find_sign_box));
    }

    @Override
    protected void onPreviewHook() {
        mSelectTextPaint.setTextSize(dipToPx(getContext(), 17));
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        int left = x+(mItemWidth-circleBitmap.getWidth())/2;
        // The week row starts at y = 0, so centring uses mItemHeight alone, with no y offset.
        int top = (mItemHeight-circleBitmap.getHeight())/2;
        canvas.drawBitmap(circleBitmap,left,top,mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        if (TextUtils.isEmpty(calendar.getScheme())) {
            return;
        }
        // The baseline sits at mItemHeight, so the scheme text rests on the cell's bottom edge.
        canvas.drawText(calendar.getScheme(), x + mItemWidth / 2, mItemHeight, mScheme);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // The baseline is not offset by any y value, because the week row has no y parameter; it
        // is raised 1dp.
        final float baselineY = mTextBaseLine - dipToPx(getContext(), 1);
        int cx = x + mItemWidth / 2;
        // Today is shown with a single character instead of the day number
        String s = "\u4eca";
        if(isSelected){
            // When a day is selected, mSelectTextPaint is used, even on today.
            canvas.drawText(calendar.isCurrentDay()?s:String.valueOf(calendar.getDay()), cx, baselineY,mSelectTextPaint);
        }else {
            // For a day that is not selected, the paint is chosen in this order: today gets
            // mPaint, then the current month gets mCurMonthTextPaint, and any other month gets
            // mOtherMonthTextPaint.
            canvas.drawText(calendar.isCurrentDay()?s:String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mPaint : calendar.isCurrentMonth() ?  mCurMonthTextPaint : mOtherMonthTextPaint);
        }
        if(calendar.isCurrentDay()){
            int left = x + (mItemWidth - boxBitmap.getWidth()) / 2;
            int top = (mItemHeight - boxBitmap.getHeight()) / 2;
            canvas.drawBitmap(boxBitmap, left, top, mPaint);
        }
    }

    /**
     * Same rounding as in the month view. At density 3, 17dp becomes 51.5, which truncates to
     * 51px.
     */
    private static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
