// Stand-in for the fungo banner library (com.fungo:banner), which no registry here serves: makes one holder per page.
package com.fungo.banner.holder;

public abstract class BannerHolderCreator<T, VH extends BaseBannerHolder<T>> {
    public abstract VH onCreateBannerHolder();
}
