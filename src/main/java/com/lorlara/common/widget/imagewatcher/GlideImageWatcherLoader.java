package com.lorlara.common.widget.imagewatcher;

import android.net.Uri;
import android.widget.ImageView;

import com.lorlara.common.extension.ImageLoaderKt;

/**
 * Loads the viewer's pictures with Glide, fitted inside the screen.
 */
public class GlideImageWatcherLoader implements ImageWatcher.Loader {

    @Override
    public void load(ImageView view, Uri uri) {
        ImageLoaderKt.loadCenterImage(view, uri, null, null);
    }
}
