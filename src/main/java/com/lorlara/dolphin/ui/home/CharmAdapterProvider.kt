/*
 * Builds a new charm rank adapter on each call and passes itself in for fragment access.
 */
package com.lorlara.dolphin.ui.home

import com.lorlara.dolphin.R

internal class CharmAdapterProvider(val fragment: RankChildFragment) : () -> CharmRankAdapter {

    override fun invoke(): CharmRankAdapter {
        return CharmRankAdapter(this, R.layout.item_rank_charm)
    }
}
