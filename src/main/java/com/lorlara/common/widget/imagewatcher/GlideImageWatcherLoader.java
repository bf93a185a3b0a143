package com.lorlara.common.widget.imagewatcher;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the viewer's pictures with Glide, fitted inside the screen.
 */
public class GlideImageWatcherLoader implements ImageWatcher.Loader {

    @Override
    public void load(ImageView view, Uri uri) {
        Glide.with(view).load(uri).fitCenter().into(view);
    }
}
