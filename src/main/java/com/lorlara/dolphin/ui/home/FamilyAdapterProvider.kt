/*
 * Creates a new FamilyRankAdapter on each call and hands itself over for string lookups.
 */
package com.lorlara.dolphin.ui.home

import com.lorlara.dolphin.R

internal class FamilyAdapterProvider(val fragment: RankChildFragment) : () -> FamilyRankAdapter {

    override fun invoke(): FamilyRankAdapter {
        return FamilyRankAdapter(this, R.layout.item_rank_family)
    }
}
