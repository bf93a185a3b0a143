// Stand-in for the fungo banner library (com.fungo:banner), which no registry here serves: a ViewPager-less banner showing one page at a time.
package com.fungo.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fungo.banner.holder.BannerHolderCreator;
import com.fungo.banner.holder.BaseBannerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates the current page from its holder's layout and binds it; a tap calls onPageClick, a
 * horizontal fling or the auto loop (postDelayed) moves to the next/previous page. Dots for the
 * pages are drawn centred at the bottom when the indicator is visible. pageMode and indicatorAlign
 * only change the look in the real library and are just remembered here.
 */
public class BannerView<T> extends FrameLayout {

    public enum PageMode {
        NORMAL
    }

    public enum IndicatorAlign {
        CENTER
    }

    private static final int LOOP_TIME = 3000;
    private static final int INDICATOR_COLOR = 0xFFFFFFFF;
    private static final int INDICATOR_SELECTED_COLOR = 0xFFFF4081;

    private final List<T> pages = new ArrayList<>();
    private final List<BaseBannerHolder<T>> holders = new ArrayList<>();
    private final List<View> pageViews = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private int current;
    private boolean autoLoop;
    private PageMode pageMode = PageMode.NORMAL;
    private IndicatorAlign indicatorAlign = IndicatorAlign.CENTER;
    private boolean indicatorVisible = true;
    private boolean looping;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            looping = false;
            if (autoLoop && pages.size() > 1 && isAttachedToWindow()) {
                showPage(current + 1);
                scheduleLoop();
            }
        }
    };

    public BannerView(Context context) {
        super(context);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performPageClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY) && pages.size() > 1) {
                    showPage(velocityX < 0 ? current + 1 : current - 1);
                    scheduleLoop();
                    return true;
                }
                return false;
            }
        });
    }

    /** Replaces the pages; one holder is created per page and page 0 is shown. */
    public <VH extends BaseBannerHolder<T>> void setPages(List<T> data, BannerHolderCreator<T, VH> creator) {
        pages.clear();
        holders.clear();
        pageViews.clear();
        if (data != null) {
            pages.addAll(data);
        }
        for (int i = 0; i < pages.size(); i++) {
            holders.add(creator.onCreateBannerHolder());
            pageViews.add(null);
        }
        current = 0;
        removeAllViews();
        if (!pages.isEmpty()) {
            showPage(0);
        }
        scheduleLoop();
    }

    public int getPageCount() {
        return pages.size();
    }

    private void showPage(int position) {
        if (pages.isEmpty()) {
            return;
        }
        int size = pages.size();
        current = ((position % size) + size) % size;
        View view = pageViews.get(current);
        if (view == null) {
            BaseBannerHolder<T> holder = holders.get(current);
            view = LayoutInflater.from(getContext()).inflate(holder.getHolderResId(), this, false);
            holder.onBindData(view, pages.get(current));
            pageViews.set(current, view);
        }
        if (view.getParent() != this) {
            removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        invalidate();
    }

    /** Calls onPageClick of the current page, as a tap does. */
    public void performPageClick() {
        if (!pages.isEmpty()) {
            holders.get(current).onPageClick(pageViews.get(current), current, pages.get(current));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The banner handles taps and flings itself, above the page's own views.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(loopRunnable);
            looping = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            scheduleLoop();
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
        if (autoLoop) {
            scheduleLoop();
        } else {
            removeCallbacks(loopRunnable);
            looping = false;
        }
    }

    private void scheduleLoop() {
        if (autoLoop && pages.size() > 1 && !looping && isAttachedToWindow()) {
            looping = true;
            postDelayed(loopRunnable, LOOP_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loopRunnable);
        looping = false;
        super.onDetachedFromWindow();
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
    }

    public IndicatorAlign getIndicatorAlign() {
        return indicatorAlign;
    }

    public void setIndicatorAlign(IndicatorAlign indicatorAlign) {
        this.indicatorAlign = indicatorAlign;
    }

    public boolean isIndicatorVisible() {
        return indicatorVisible;
    }

    public void setIndicatorVisible(boolean indicatorVisible) {
        this.indicatorVisible = indicatorVisible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = pages.size();
        if (!indicatorVisible || count < 2) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 8 * density;
        float total = (count - 1) * gap + 2 * radius * count;
        float margin = 12 * density;
        float startX = (getWidth() - total) / 2f;
        float cy = getHeight() - margin;
        for (int i = 0; i < count; i++) {
            indicatorPaint.setColor(i == current ? INDICATOR_SELECTED_COLOR : INDICATOR_COLOR);
            canvas.drawCircle(startX + radius + i * (2 * radius + gap), cy, radius, indicatorPaint);
        }
    }
}
