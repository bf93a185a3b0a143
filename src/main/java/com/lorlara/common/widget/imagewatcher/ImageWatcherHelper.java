package com.lorlara.common.widget.imagewatcher;

import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Puts an ImageWatcher over an activity's content on first show and drives it.
 */
public class ImageWatcherHelper {

    private final FragmentActivity activity;
    private final ImageWatcher.Loader loader;
    private ImageWatcher watcher;
    private ImageWatcher.OnPictureLongPressListener onPictureLongPressListener;

    private ImageWatcherHelper(FragmentActivity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public static ImageWatcherHelper with(FragmentActivity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    public ImageWatcherHelper setOnPictureLongPressListener(ImageWatcher.OnPictureLongPressListener listener) {
        onPictureLongPressListener = listener;
        if (watcher != null) {
            watcher.setOnPictureLongPressListener(listener);
        }
        return this;
    }

    /**
     * Opens the viewer on urls at the position under which clicked is kept in group (the first
     * picture when it is not there).
     */
    public void show(ImageView clicked, SparseArray<ImageView> group, List<Uri> urls) {
        int position = 0;
        if (group != null) {
            int index = group.indexOfValue(clicked);
            if (index >= 0) {
                position = group.keyAt(index);
            }
        }
        if (watcher == null) {
            watcher = new ImageWatcher(activity);
            watcher.setLoader(loader);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(watcher, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        watcher.setOnPictureLongPressListener(onPictureLongPressListener);
        watcher.show(urls, position);
    }

    /** Closes the viewer if it is open; true when it was. */
    public boolean handleBackPressed() {
        if (watcher != null && watcher.isShowing()) {
            watcher.dismiss();
            return true;
        }
        return false;
    }
}
