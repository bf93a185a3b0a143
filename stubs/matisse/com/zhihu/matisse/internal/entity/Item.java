// Stand-in for Matisse (com.zhihu.android:matisse), which no registry here serves: one media item, by its content URI.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    private final Uri uri;

    public Item(Uri uri) {
        this.uri = uri;
    }

    public Uri getContentUri() {
        return uri;
    }
}
