// Stand-in for Matisse (com.zhihu.android:matisse), which no registry here serves: hands picking to the system picker (ACTION_GET_CONTENT) instead of its own gallery.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.utils.PathUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point: {@code Matisse.from(activity).choose(types)...forResult(code)} starts the system
 * image picker; in onActivityResult, {@link #obtainPathResult(Intent)} turns its answer into file
 * paths.
 */
public final class Matisse {

    /** Application context remembered by from(), needed to resolve content:// results. */
    static volatile Context appContext;
    /** File that the camera entry of the last picker writes to (null when capture is off). */
    static volatile File pendingCaptureFile;

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
        Context context = activity != null ? activity : (fragment != null ? fragment.getContext() : null);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    /** URIs of the picked items: the clip data, else the data. */
    private static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * File paths of the picked items. content:// items that have no file behind them are copied
     * into the app cache. With no item in the result (the camera entry answers with no data), the
     * photo the camera wrote is returned when it exists.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = appContext != null ? PathUtils.getPath(appContext, uri) : null;
            if (path == null && appContext != null) {
                path = PathUtils.copyToCache(appContext, uri);
            }
            if (path == null && "file".equals(uri.getScheme())) {
                path = uri.getPath();
            }
            if (path != null) {
                paths.add(path);
            }
        }
        File capture = pendingCaptureFile;
        if (paths.isEmpty() && capture != null && capture.isFile() && capture.length() > 0) {
            paths.add(capture.getAbsolutePath());
            pendingCaptureFile = null;
        }
        return paths;
    }
}
