/*
 * Draws the cells of a month grid for the calendar library. The constructor loads a circle image.
 * onPreviewHook enlarges the inherited selected-text paint to 17dp. onDrawScheme stamps the circle
 * behind each marked day, and onDrawText writes every day number with that same paint. The
 * selected day gets no highlight of its own.
 */
package com.lorlara.common.widget.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.blankj.utilcode.util.ImageUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.lorlara.dolphin.R;

public class SingleMonthView extends MonthView {

    /**
     * Converted once from the drawable; its pixel size sets where it is centred in each cell.
     */
    private Bitmap circleBitmap;
    private Paint mPaint = new Paint();
    private Paint mScheme = new Paint();

    public SingleMonthView(Context context) {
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
    }

    @Override
    protected void onPreviewHook() {
        mSelectTextPaint.setTextSize(dipToPx(getContext(), 17));
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Draws nothing; the selected day looks the same as the other days.
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // A scheme of "0" means the day is not marked
        if (TextUtils.isEmpty(calendar.getScheme())||calendar.getScheme().equals("0")) {
            return;
        }
        // Centres the image in the cell. With mItemWidth 100 and a 40px-wide bitmap, left = x + 50
        // - 20 = x + 30.
        int left = x + mItemWidth / 2 - circleBitmap.getWidth() / 2;
        // The vertical centre is raised by 3dp so the circle sits slightly above the cell's
        // midpoint.
        int top = y + mItemHeight / 2 - circleBitmap.getHeight() / 2-dipToPx(getContext(), 3);
        canvas.drawBitmap(circleBitmap,left,top,mSelectTextPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // The baseline moves up 1dp from the library's baseline for this row.
        final float baselineY = mTextBaseLine + y - dipToPx(getContext(), 1);
        final int cx = x + mItemWidth / 2;
        // Always uses mSelectTextPaint, so scheme, selection and month do not change the number's
        // colour or size.
        canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 15dp gives 41.25 + 0.5 = 41.75, which
     * truncates to 41.
     */
    private static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
