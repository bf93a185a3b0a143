// Stand-in for Matisse (com.zhihu.android:matisse), which no registry here serves: collects the options and starts the system image picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Fluent options. Only the MIME types, maxSelectable and capture change what the system picker
 * shows; the gallery look (span count, preview, badges, image engine) has no equivalent there and
 * is only remembered. Filters are kept but not run: the system picker does the choosing.
 */
public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private final List<Filter> filters = new ArrayList<>();
    private boolean showSingleMediaType;
    private boolean showPreview = true;
    private boolean countable;
    private int spanCount = 3;
    private int maxSelectable = 1;
    private ImageEngine imageEngine;
    private boolean capture;
    private CaptureStrategy captureStrategy;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = new LinkedHashSet<>(mimeTypes);
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        this.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        this.showPreview = showPreview;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("spanCount cannot be less than 1");
        this.spanCount = spanCount;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        if (filter == null) throw new IllegalArgumentException("filter cannot be null");
        filters.add(filter);
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    /** Starts the system picker; the answer arrives in onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        Fragment fragment = matisse.getFragment();

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.getMimeTypeName();
        }
        pick.setType(types.length == 1 ? types[0] : "image/*");
        if (types.length > 1) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        // maxSelectable above 1 only turns on EXTRA_ALLOW_MULTIPLE. The system picker sets no
        // upper bound, so more items than maxSelectable can come back, unlike Matisse, whose
        // gallery stops at that count.
        if (maxSelectable > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        pick.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent toStart = pick;
        Matisse.pendingCaptureFile = null;
        // Capture without a CaptureStrategy is dropped here without error, unlike Matisse, which
        // throws when its gallery opens with capture on and no strategy set.
        if (capture && captureStrategy != null) {
            Intent camera = cameraIntent(activity);
            if (camera != null) {
                toStart = Intent.createChooser(pick, null);
                toStart.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});
            }
        }
        try {
            if (fragment != null) {
                fragment.startActivityForResult(toStart, requestCode);
            } else {
                activity.startActivityForResult(toStart, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            if (toStart != pick) {
                throw e;
            }
            // No app answers GET_CONTENT: fall back to the gallery's ACTION_PICK.
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (fragment != null) {
                fragment.startActivityForResult(gallery, requestCode);
            } else {
                activity.startActivityForResult(gallery, requestCode);
            }
        }
    }

    /** Camera intent writing to a file shared through the strategy's FileProvider, or null. */
    private Intent cameraIntent(Context context) {
        try {
            File dir = captureStrategy.isPublic ? context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) : null;
            if (dir == null) {
                dir = new File(context.getFilesDir(), "matisse_capture");
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(context, captureStrategy.authority, file);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Matisse.pendingCaptureFile = file;
            return camera;
        } catch (RuntimeException e) {
            // No FileProvider registered under that authority, or the path is not shared by it.
            return null;
        }
    }
}
