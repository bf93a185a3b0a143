/*
 * Creates a new GiftRankAdapter on each call and passes itself in for fragment string lookups.
 */
package com.lorlara.dolphin.ui.home

import com.lorlara.dolphin.R

internal class GiftAdapterProvider(val fragment: RankChildFragment) : () -> GiftRankAdapter{

    override fun invoke(): GiftRankAdapter {
        return GiftRankAdapter(this, R.layout.item_rank_gift)
    }
}
