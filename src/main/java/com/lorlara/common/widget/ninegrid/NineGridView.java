/*
 * Lays cells out by hand on a square grid: setAdapter rebuilds the children and keeps them in
 * cells for reuse, onMeasure sizes every child to one square and sums the rows, and onLayout
 * places them row by row. Both passes derive cell size and column count from the current child
 * count.
 */
package com.lorlara.common.widget.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlara.common.extension.ImageLoaderKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine pictures in a grid of square cells: one picture takes two thirds of the width,
 * four pictures make a 2 x 2 grid, any other count three columns. The cells come from the adapter;
 * a cell that is an ImageView gets the adapter's item (a URL) loaded into it. A tap on a cell
 * reports its position and view.
 */
public class NineGridView extends ViewGroup {

    public interface NineGridAdapter<T> {
        int getCount();

        T getItem(int position);

        View getView(int position, View itemView);
    }

    public interface OnImageClickListener {
        void onImageClick(int position, View view);
    }

    private static final int MAX_COUNT = 9;

    private final int spacing;
    private NineGridAdapter<?> adapter;
    private OnImageClickListener onImageClickListener;
    /**
     * Views from the last setAdapter, offered back to the adapter by index as itemView.
     */
    private final List<View> cells = new ArrayList<>();

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp gap between cells and rows.
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public NineGridAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(NineGridAdapter<?> adapter) {
        this.adapter = adapter;
        // Old cells are detached first, since a reused view must have no parent before it is added
        // again.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // At most nine cells; extra items are ignored.
        int count = Math.min(adapter.getCount(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            View recycled = i < cells.size() ? cells.get(i) : null;
            View cell = adapter.getView(i, recycled);
            if (i < cells.size()) {
                cells.set(i, cell);
            } else {
                cells.add(cell);
            }
            Object item = adapter.getItem(i);
            // Only ImageView cells with a non-null, non-empty item get an image; other cells stay
            // as the adapter made them.
            if (cell instanceof ImageView && item != null && !"".equals(item)) {
                ((ImageView) cell).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoaderKt.loadCropImage((ImageView) cell, item);
            }
            final int position = i;
            // The listener is read at tap time, so one set after setAdapter still works.
            cell.setOnClickListener(v -> {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(position, v);
                }
            });
            addView(cell, generateDefaultLayoutParams());
        }
        requestLayout();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /**
     * Four pictures get two columns so they form a square.
     */
    private int columns() {
        int count = getChildCount();
        if (count == 1) {
            return 1;
        }
        return count == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        int count = getChildCount();
        if (count == 1) {
            // One picture: width 300 gives a 200-pixel square.
            return width * 2 / 3;
        }
        // The two-column case uses the three-column cell too: width 300 with a 4-pixel gap gives
        // (300 - 8) / 3 = 97.
        return (width - spacing * 2) / 3;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        // With no cells or no room, the view is only as tall as its padding.
        if (count == 0 || width <= 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom());
            return;
        }
        int size = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Rows round up: five cells in three columns give (5 + 2) / 3 = 2 rows, so the height is 2
        // x 97 + 4 plus padding.
        int rows = (count + columns() - 1) / columns();
        int height = rows * size + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int size = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        int columns = columns();
        for (int i = 0; i < count; i++) {
            // Cell i sits in column i % columns and row i / columns; e.g. cell 4 with three
            // columns is at column 1, row 1.
            int left = getPaddingLeft() + (i % columns) * (size + spacing);
            int top = getPaddingTop() + (i / columns) * (size + spacing);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
    }
}
