/*
 * Builds the viewer in code: a ViewPager2 fills the frame, a page label sits at the bottom centre,
 * and an inner adapter shows one fitted ImageView per URI. show copies the list, refreshes the
 * adapter and jumps to a page; each page's tap and long-press listeners close the viewer or report
 * the picture from the shared list.
 */
package com.lorlara.common.widget.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen picture viewer laid over the screen: the pictures page sideways, "2/5" shows the
 * page, a tap closes it and a long press reports the picture.
 */
public class ImageWatcher extends FrameLayout {

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView v, Uri uri, int pos);
    }

    /** Loads one picture into the viewer's image view. */
    public interface Loader {
        void load(ImageView view, Uri uri);
    }

    private final ViewPager2 pager;
    private final TextView indexView;
    /**
     * The adapter's data; show clears and refills it in place, so the adapter reads the current
     * list.
     */
    private final List<Uri> urls = new ArrayList<>();
    /**
     * Without a loader, pages fall back to setImageURI.
     */
    private Loader loader;
    private OnPictureLongPressListener onPictureLongPressListener;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Being clickable, the viewer takes touches on its black background so they do not reach
        // the views beneath.
        setClickable(true);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        // 24 dp in pixels: 72 at density 3.
        int margin = (int) (24 * context.getResources().getDisplayMetrics().density);
        LayoutParams indexParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indexParams.bottomMargin = margin;
        addView(indexView, indexParams);
        pager.setAdapter(new PictureAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Hidden until show is called.
        setVisibility(GONE);
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        this.onPictureLongPressListener = listener;
    }

    /** Shows urls starting at position (kept inside the list). */
    @SuppressWarnings("NotifyDataSetChanged")
    public void show(List<Uri> urls, int position) {
        // A null list leaves the viewer with no pages.
        this.urls.clear();
        if (urls != null) {
            this.urls.addAll(urls);
        }
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        if (adapter != null) {
            // setCurrentItem keeps the item within the adapter's count, so the new count must be
            // known first.
            adapter.notifyDataSetChanged();
        }
        // Clamps position into the list: with five pictures 7 becomes 4; an empty list gives 0.
        int start = Math.max(0, Math.min(position, this.urls.size() - 1));
        pager.setCurrentItem(start, false);
        // ViewPager2 calls onPageSelected only when the page changes, so the label is set here
        // too.
        showIndex(start);
        setVisibility(VISIBLE);
        // Raises the viewer above its siblings in the parent.
        bringToFront();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    private void showIndex(int position) {
        // The label is position + 1 over the count, e.g. "2/5", and empty for one picture or none.
        indexView.setText(urls.size() > 1 ? (position + 1) + "/" + urls.size() : "");
    }

    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            Uri uri = urls.get(position);
            if (loader != null) {
                loader.load(imageView, uri);
            } else {
                imageView.setImageURI(uri);
            }
            // A tap on any page closes the viewer.
            imageView.setOnClickListener(v -> dismiss());
            imageView.setOnLongClickListener(v -> {
                // The position is read at press time, since it may have moved since binding;
                // NO_POSITION means the item is gone and nothing is reported.
                int pos = holder.getBindingAdapterPosition();
                if (onPictureLongPressListener != null && pos != RecyclerView.NO_POSITION) {
                    onPictureLongPressListener.onPictureLongPress(imageView, urls.get(pos), pos);
                }
                // Returning true consumes the long press, so the tap listener does not also close
                // the viewer.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }
    }
}
