/*
 * Builds a new TreasureRankAdapter on each call, reusing the item_rank_charm row layout.
 */
package com.lorlara.dolphin.ui.home

import com.lorlara.dolphin.R

internal class TreasureAdapterProvider(val fragment: RankChildFragment) : () -> TreasureRankAdapter {

    override fun invoke(): TreasureRankAdapter {
        return TreasureRankAdapter(this, R.layout.item_rank_charm)
    }
}
