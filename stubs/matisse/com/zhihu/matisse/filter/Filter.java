// Stand-in for Matisse (com.zhihu.android:matisse), which no registry here serves: the filter hook an app can add (kept, not run by the system picker).
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    /** The MIME types this filter applies to. */
    protected abstract Set<MimeType> constraintTypes();

    /** Null when the item may be selected, otherwise why not. */
    public abstract IncapableCause filter(Context context, Item item);
}
