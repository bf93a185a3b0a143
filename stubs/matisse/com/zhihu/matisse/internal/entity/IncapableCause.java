// Stand-in for Matisse (com.zhihu.android:matisse), which no registry here serves: why a filter refuses an item.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    private final int form;
    private final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
