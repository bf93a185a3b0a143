// Stand-in for the fungo banner library (com.fungo:banner), which no registry here serves: one page's layout, binding and click.
package com.fungo.banner.holder;

import android.view.View;

public interface BaseBannerHolder<T> {
    /** Layout inflated for a page. */
    int getHolderResId();

    void onBindData(View itemView, T data);

    void onPageClick(View itemView, int position, T data);
}
