/*
 * Shows one leaderboard tab. The first three entries of a ranking list fill a fixed podium of
 * three slots, and every later entry goes to a RecyclerView. The index argument is matched against
 * HomeRankActivity.TYPE ordinals. It picks one of four adapters in initUI, one HomeViewModel
 * request in initData, and the branch openUserInfo takes. The type string is forwarded to the view
 * model for every kind except gifts. Observers set up in initViewModel send each delivered list to
 * the matching set*Info method and adapter, and avatar taps read the list back from the same
 * LiveData.
 */
package com.lorlara.dolphin.ui.home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.getPx
import com.lorlara.common.extension.loadCenterImage
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.FamilyRank
import com.lorlara.dolphin.entity.home.Gift
import com.lorlara.dolphin.entity.home.Rank
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.ui.mine.FamilyMemberActivity
import com.lorlara.dolphin.viewmodel.HomeViewModel

/**
 * The layout passed here must contain every slot view id used below, both the First/Second/Third
 * podium views and rvRank, because each lookup goes through requireView().findViewById.
 */
class RankChildFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_rank_child) {

    companion object {
        /**
         * These Bundle keys are shared by the newInstance factories and the readers in initUI,
         * initData and openUserInfo. INDEX holds a HomeRankActivity.TYPE ordinal, and TYPE holds a
         * string passed on to the view model.
         */
        private const val EXTRA_INDEX = "index"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_INFO = "info"

        /**
         * Builds a tab without EXTRA_INFO, so getInt on that missing key yields 0 and toInfo stays
         * 0.
         */
        fun newInstance(index: Int, type: String) =
            RankChildFragment().apply { arguments = bundleOf(EXTRA_INDEX to index, EXTRA_TYPE to type) }

        /**
         * Same as the two-argument factory, but it also stores toInfo under EXTRA_INFO.
         */
        fun newInstance(index: Int, type: String, toInfo: Int) = RankChildFragment().apply {
            arguments = bundleOf(EXTRA_INDEX to index, EXTRA_TYPE to type, EXTRA_INFO to toInfo)
        }
    }

    /**
     * Copied from EXTRA_INFO in initUI, and it stays 0 when that argument is absent.
     */
    private var toInfo = 0
    // The list adapters show the entries after the top three, so positions are offset by 3
    private val charmAdapter by lazy {
        // Built on first access through the provider's invoke operator. Only taps on a row's
        // ivAvatar child are registered, so clicks elsewhere in a row do nothing here.
        CharmAdapterProvider(this)().apply {
            addChildClickViewIds(R.id.ivAvatar)
            // position is the adapter position. For example, the first row (0) becomes list index
            // 3, the fourth entry of the full list.
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.ivAvatar) { openUserInfo(position + 3) }
            }
        }
    }
    /**
     * Same wiring as charmAdapter, but for the treasure ranking rows.
     */
    private val treasureAdapter by lazy {
        TreasureAdapterProvider(this)().apply {
            addChildClickViewIds(R.id.ivAvatar)
            setOnItemChildClickListener { _, view, position -> if (view.id == R.id.ivAvatar) {
                openUserInfo(position + 3)
            } }
        }
    }
    /**
     * Same wiring as charmAdapter, but for the gift ranking rows.
     */
    private val giftAdapter by lazy {
        GiftAdapterProvider(this)().apply {
            addChildClickViewIds(R.id.ivAvatar)
            setOnItemChildClickListener { _, view, position -> if (view.id == R.id.ivAvatar) {
                openUserInfo(position + 3)
            } }
        }
    }
    /**
     * Same avatar-click wiring as the others. The tap ends in openUserInfo's FAMILY branch, which
     * opens a family page instead of the popup.
     */
    private val familyAdapter by lazy {
        FamilyAdapterProvider(this)().apply {
            addChildClickViewIds(R.id.ivAvatar)
            setOnItemChildClickListener { _, view, position -> if (view.id == R.id.ivAvatar) {
                openUserInfo(position + 3)
            } }
        }
    }
    private val userPopup by lazy {
        // Created lazily on the first tap, because requireContext throws before the fragment is
        // attached. Its callback ignores all three of its arguments.
        UserInfoWindow(requireContext()) { _, _, _ -> }
    }

    /**
     * viewModels() scopes the HomeViewModel to this fragment, so each tab instance requests and
     * observes its own lists. It is a Lazy, hence the .value on every use.
     */
    override val viewModel = viewModels<HomeViewModel>()

    override fun initUI() {
        // A null bundle or a missing key gives 0, which selects whichever TYPE has ordinal 0.
        val index = arguments?.getInt(EXTRA_INDEX) ?: 0
        toInfo = arguments?.getInt(EXTRA_INFO) ?: 0
        // An index that matches no TYPE ordinal leaves the RecyclerView with a null adapter, so
        // only the podium can show data.
        requireView().findViewById<RecyclerView>(R.id.rvRank).adapter = when (index) {
            HomeRankActivity.TYPE.CHARM.ordinal -> charmAdapter
            HomeRankActivity.TYPE.TREASURE.ordinal -> treasureAdapter
            HomeRankActivity.TYPE.GIFT.ordinal -> giftAdapter
            HomeRankActivity.TYPE.FAMILY.ordinal -> familyAdapter
            else -> null
        }
        // Podium slots hold the first three entries of the full list, so they pass positions 0 to
        // 2 directly with no offset.
        requireView().findViewById<ImageView>(R.id.ivFirstAvatar).setOnClickListener { openUserInfo(0) }
        requireView().findViewById<ImageView>(R.id.ivSecondAvatar).setOnClickListener { openUserInfo(1) }
        requireView().findViewById<ImageView>(R.id.ivThirdAvatar).setOnClickListener { openUserInfo(2) }
    }

    override fun initData() {
        val index = arguments?.getInt(EXTRA_INDEX) ?: 0
        // Only one request is issued per tab, chosen by the same index as the adapter. An index
        // matching no ordinal fetches nothing.
        when (index) {
            // The charm, treasure and family requests forward EXTRA_TYPE, which is null when the
            // argument was never set.
            HomeRankActivity.TYPE.CHARM.ordinal -> viewModel.value.charmList(
                arguments?.getString(EXTRA_TYPE)
            )

            HomeRankActivity.TYPE.TREASURE.ordinal -> viewModel.value.treasureList(
                arguments?.getString(EXTRA_TYPE)
            )

            // The gift request takes no type, so EXTRA_TYPE goes unused for this tab.
            HomeRankActivity.TYPE.GIFT.ordinal -> viewModel.value.giftList()
            HomeRankActivity.TYPE.FAMILY.ordinal -> viewModel.value.familyList(
                arguments?.getString(EXTRA_TYPE)
            )
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // Observers use the fragment as lifecycle owner. Each slot is filled only if the list
        // reaches it. A list of two entries fills the first and second slots and leaves viewThird
        // as the layout set it.
        viewModel.value.charmListLiveData.observe(this) { list ->
            if (list.size > 0) { setCharmInfo(0, list[0]) }
            if (list.size > 1) { setCharmInfo(1, list[1]) }
            if (list.size > 2) { setCharmInfo(2, list[2]) }
            // Entries from index 3 on are copied into a new mutable list for the adapter, so with
            // 5 entries the adapter gets entries 3 and 4. A list of three or fewer entries leaves
            // the adapter with whatever it held before.
            if (list.size > 3) { charmAdapter.setNewInstance(list.subList(3, list.size).toMutableList()) }
        }
        // Same split as the charm observer, handing entries to setTreasureInfo and
        // treasureAdapter.
        viewModel.value.treasureListLiveData.observe(this) { list ->
            if (list.size > 0) { setTreasureInfo(0, list[0]) }
            if (list.size > 1) { setTreasureInfo(1, list[1]) }
            if (list.size > 2) { setTreasureInfo(2, list[2]) }
            if (list.size > 3) { treasureAdapter.setNewInstance(list.subList(3, list.size).toMutableList()) }
        }
        // Same split for gifts, with Gift items instead of Rank.
        viewModel.value.giftListLiveData.observe(this) { list ->
            if (list.size > 0) { setGiftInfo(0, list[0]) }
            if (list.size > 1) { setGiftInfo(1, list[1]) }
            if (list.size > 2) { setGiftInfo(2, list[2]) }
            if (list.size > 3) { giftAdapter.setNewInstance(list.subList(3, list.size).toMutableList()) }
        }
        // Same split for families, with FamilyRank items.
        viewModel.value.familyListLiveData.observe(this) { list ->
            if (list.size > 0) { setFamilyInfo(0, list[0]) }
            if (list.size > 1) { setFamilyInfo(1, list[1]) }
            if (list.size > 2) { setFamilyInfo(2, list[2]) }
            if (list.size > 3) { familyAdapter.setNewInstance(list.subList(3, list.size).toMutableList()) }
        }
        // Any emission, whatever its value, reports RESULT_OK to the host activity and closes it.
        viewModel.value.familyStateData.observe(this) { requireActivity().setResult(Activity.RESULT_OK); requireActivity().finish() }
    }

    /**
     * Fills one podium slot for the charm list. An index outside 0 to 2 matches no branch and
     * changes nothing.
     */
    private fun setCharmInfo(index: Int, rank: Rank) {
        when (index) {
            0 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewFirst).visibility = View.VISIBLE
                // The avatar loads only when it is non-null, so a null avatar leaves the image the
                // slot already showed.
                rank.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivFirstAvatar).loadCircleImage(avatar) }
                // A null user_info or charm passes null into level_format.
                requireView().findViewById<TextView>(R.id.tvFirstLevel).text =
                    getString(R.string.level_format, rank.user_info?.charm?.level)
                // Made visible here because the treasure and gift slots hide this same badge.
                requireView().findViewById<TextView>(R.id.tvFirstLevel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvFirstGender).text = rank.user_info?.age
                requireView().findViewById<TextView>(R.id.tvFirstName).text = rank.user_info?.name
                requireView().findViewById<TextView>(R.id.tvFirstID).text =
                    getString(R.string.mine_id_format, rank.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvFirstDistance).text =
                    getString(R.string.charm_format, rank.charm)
                // Only a sex of exactly "1" picks man_age. A null user_info or any other value
                // picks woman_age.
                requireView().findViewById<TextView>(R.id.tvFirstGender).setBackgroundResource(
                    if (rank.user_info?.sex != "1") R.mipmap.woman_age else R.mipmap.man_age
                )
            }

            1 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewSecond).visibility = View.VISIBLE
                rank.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivSecondAvatar).loadCircleImage(avatar) }
                requireView().findViewById<TextView>(R.id.tvSecondLevel).text =
                    getString(R.string.level_format, rank.user_info?.charm?.level)
                requireView().findViewById<TextView>(R.id.tvSecondLevel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvSecondGender).text = rank.user_info?.age
                requireView().findViewById<TextView>(R.id.tvSecondName).text = rank.user_info?.name
                requireView().findViewById<TextView>(R.id.tvSecondID).text =
                    getString(R.string.mine_id_format, rank.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvSecondDistance).text =
                    getString(R.string.charm_format, rank.charm)
                requireView().findViewById<TextView>(R.id.tvSecondGender).setBackgroundResource(
                    if (rank.user_info?.sex != "1") R.mipmap.woman_age else R.mipmap.man_age
                )
            }

            2 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewThird).visibility = View.VISIBLE
                rank.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivThirdAvatar).loadCircleImage(avatar) }
                requireView().findViewById<TextView>(R.id.tvThirdLevel).text =
                    getString(R.string.level_format, rank.user_info?.charm?.level)
                requireView().findViewById<TextView>(R.id.tvThirdLevel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvThirdGender).text = rank.user_info?.age
                requireView().findViewById<TextView>(R.id.tvThirdName).text = rank.user_info?.name
                requireView().findViewById<TextView>(R.id.tvThirdID).text =
                    getString(R.string.mine_id_format, rank.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvThirdDistance).text =
                    getString(R.string.charm_format, rank.charm)
                requireView().findViewById<TextView>(R.id.tvThirdGender).setBackgroundResource(
                    if (rank.user_info?.sex != "1") R.mipmap.woman_age else R.mipmap.man_age
                )
            }
        }
    }

    /**
     * Works like setCharmInfo, but swaps the text level badge for the LevelView and shows the
     * wealth value through treasure_format.
     */
    private fun setTreasureInfo(index: Int, rank: Rank) {
        when (index) {
            0 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewFirst).visibility = View.VISIBLE
                rank.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivFirstAvatar).loadCircleImage(avatar) }
                // Hidden with GONE, so the text level badge takes no space while the LevelView is
                // shown.
                requireView().findViewById<TextView>(R.id.tvFirstLevel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvFirstGender).text = rank.user_info?.age
                requireView().findViewById<TextView>(R.id.tvFirstName).text = rank.user_info?.name
                requireView().findViewById<TextView>(R.id.tvFirstID).text =
                    getString(R.string.mine_id_format, rank.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvFirstDistance).text =
                    getString(R.string.treasure_format, rank.wealth)
                requireView().findViewById<LevelView>(R.id.firstTreasure).visibility = View.VISIBLE
                // The LevelView gets the wealth level and image from user_info. Both are null when
                // user_info or wealth is null.
                requireView().findViewById<LevelView>(R.id.firstTreasure).setLevel(
                    rank.user_info?.wealth?.level, rank.user_info?.wealth?.image
                )
                requireView().findViewById<TextView>(R.id.tvFirstGender).setBackgroundResource(
                    if (rank.user_info?.sex != "1") R.mipmap.woman_age else R.mipmap.man_age)
            }

            1 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewSecond).visibility = View.VISIBLE
                rank.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivSecondAvatar).loadCircleImage(avatar) }
                requireView().findViewById<TextView>(R.id.tvSecondLevel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSecondGender).text = rank.user_info?.age
                requireView().findViewById<TextView>(R.id.tvSecondName).text = rank.user_info?.name
                requireView().findViewById<TextView>(R.id.tvSecondID).text =
                    getString(R.string.mine_id_format, rank.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvSecondDistance).text =
                    getString(R.string.treasure_format, rank.wealth)
                // Made visible here because the gift and family slots set this same LevelView to
                // GONE.
                requireView().findViewById<LevelView>(R.id.secondTreasure).visibility = View.VISIBLE
                requireView().findViewById<LevelView>(R.id.secondTreasure).setLevel(
                    rank.user_info?.wealth?.level, rank.user_info?.wealth?.image)
                requireView().findViewById<TextView>(R.id.tvSecondGender).setBackgroundResource(
                    if (rank.user_info?.sex != "1") R.mipmap.woman_age else R.mipmap.man_age)
            }

            2 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewThird).visibility = View.VISIBLE
                rank.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivThirdAvatar).loadCircleImage(avatar) }
                requireView().findViewById<TextView>(R.id.tvThirdLevel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvThirdGender).text = rank.user_info?.age
                requireView().findViewById<TextView>(R.id.tvThirdName).text = rank.user_info?.name
                requireView().findViewById<TextView>(R.id.tvThirdID).text =
                    getString(R.string.mine_id_format, rank.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvThirdDistance).text =
                    getString(R.string.treasure_format, rank.wealth)
                requireView().findViewById<LevelView>(R.id.thirdTreasure).visibility = View.VISIBLE
                requireView().findViewById<LevelView>(R.id.thirdTreasure).setLevel(
                    rank.user_info?.wealth?.level, rank.user_info?.wealth?.image)
                requireView().findViewById<TextView>(R.id.tvThirdGender).setBackgroundResource(
                    if (rank.user_info?.sex != "1") R.mipmap.woman_age else R.mipmap.man_age)
            }
        }
    }

    /**
     * Gift slots add the gift picture and caption, and drop both level badges.
     */
    private fun setGiftInfo(index: Int, gift: Gift) {
        when (index) {
            0 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewFirst).visibility = View.VISIBLE
                gift.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivFirstAvatar).loadCircleImage(avatar) }
                // The picture URL is Constant.baseUrl followed by the image path. With a null
                // image, the picture view keeps its previous visibility and content.
                gift.image?.let { image ->
                    requireView().findViewById<ImageView>(R.id.ivFirstGift)
                        .loadCenterImage(Constant.baseUrl + image)
                    requireView().findViewById<ImageView>(R.id.ivFirstGift).visibility = View.VISIBLE
                }
                // king_format is filled with the gift name even when gift.image is null.
                requireView().findViewById<TextView>(R.id.tvFirstGift).text = getString(R.string.king_format, gift.name)
                requireView().findViewById<TextView>(R.id.tvFirstGift).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvFirstLevel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvFirstGender).text = gift.user_info?.age
                requireView().findViewById<TextView>(R.id.tvFirstName).text = gift.user_info?.name
                requireView().findViewById<TextView>(R.id.tvFirstID).text =
                    getString(R.string.mine_id_format, gift.user_info?.code?.code)
                // gift_format takes two arguments: the gift name, then gift_num.
                requireView().findViewById<TextView>(R.id.tvFirstDistance).text =
                    getString(R.string.gift_format, gift.name, gift.gift_num)
                // The LevelView is hidden. A few lines below, the distance text gets a bottom
                // margin of getPx(5), and that cast requires tvFirstDistance to sit in a
                // ConstraintLayout or it throws ClassCastException.
                requireView().findViewById<LevelView>(R.id.firstTreasure).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvFirstGender).setBackgroundResource(
                    if (gift.user_info?.sex != "1") R.mipmap.woman_age else R.mipmap.man_age
                )
                (requireView().findViewById<TextView>(R.id.tvFirstDistance).layoutParams as ConstraintLayout.LayoutParams)
                    .bottomMargin = getPx(5)
            }

            1 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewSecond).visibility = View.VISIBLE
                gift.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivSecondAvatar).loadCircleImage(avatar) }
                gift.image?.let { image ->
                    requireView().findViewById<ImageView>(R.id.ivSecondGift)
                        .loadCenterImage(Constant.baseUrl + image)
                    requireView().findViewById<ImageView>(R.id.ivSecondGift).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tvSecondGift).text = getString(R.string.king_format, gift.name)
                requireView().findViewById<TextView>(R.id.tvSecondGift).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvSecondLevel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSecondGender).text = gift.user_info?.age
                requireView().findViewById<TextView>(R.id.tvSecondName).text = gift.user_info?.name
                requireView().findViewById<TextView>(R.id.tvSecondID).text = getString(R.string.mine_id_format, gift.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvSecondDistance).text =
                    getString(R.string.gift_format, gift.name, gift.gift_num)
                requireView().findViewById<LevelView>(R.id.secondTreasure).visibility = View.GONE
                // Written as == "1" rather than != "1", but the result matches slot 0: "1" gives
                // man_age, anything else gives woman_age.
                requireView().findViewById<TextView>(R.id.tvSecondGender).setBackgroundResource(
                    if (gift.user_info?.sex == "1") R.mipmap.man_age else R.mipmap.woman_age
                )
                (requireView().findViewById<TextView>(R.id.tvSecondDistance).layoutParams as ConstraintLayout.LayoutParams)
                    .bottomMargin = getPx(5)
            }

            2 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewThird).visibility = View.VISIBLE
                gift.user_info?.avatar?.let { avatar -> requireView().findViewById<ImageView>(R.id.ivThirdAvatar).loadCircleImage(avatar) }
                gift.image?.let { image ->
                    requireView().findViewById<ImageView>(R.id.ivThirdGift).loadCenterImage(Constant.baseUrl + image)
                    requireView().findViewById<ImageView>(R.id.ivThirdGift).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tvThirdGift).text = getString(R.string.king_format, gift.name)
                requireView().findViewById<TextView>(R.id.tvThirdGift).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvThirdLevel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvThirdGender).text = gift.user_info?.age
                requireView().findViewById<TextView>(R.id.tvThirdName).text = gift.user_info?.name
                requireView().findViewById<TextView>(R.id.tvThirdID).text = getString(R.string.mine_id_format, gift.user_info?.code?.code)
                requireView().findViewById<TextView>(R.id.tvThirdDistance).text =
                    getString(R.string.gift_format, gift.name, gift.gift_num)
                requireView().findViewById<LevelView>(R.id.thirdTreasure).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvThirdGender).setBackgroundResource(
                    if (gift.user_info?.sex == "1") R.mipmap.man_age else R.mipmap.woman_age)
                (requireView().findViewById<TextView>(R.id.tvThirdDistance).layoutParams as ConstraintLayout.LayoutParams)
                    .bottomMargin = getPx(5)
            }
        }
    }

    /**
     * Family slots show the family image and name instead of a user, with population in the ID
     * line and influence in the distance line.
     */
    private fun setFamilyInfo(index: Int, family: FamilyRank) {
        when (index) {
            0 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewFirst).visibility = View.VISIBLE
                family.family_info?.image?.let { image -> requireView().findViewById<ImageView>(R.id.ivFirstAvatar).loadCircleImage(image) }
                requireView().findViewById<ImageView>(R.id.ivFirstGift).visibility = View.GONE
                // INVISIBLE keeps the level badge's space in the layout, while the gender badge
                // below is removed with GONE.
                requireView().findViewById<TextView>(R.id.tvFirstLevel).visibility = View.INVISIBLE
                // The gender badge is hidden rather than restyled, so no sex-based background
                // applies to families.
                requireView().findViewById<TextView>(R.id.tvFirstGender).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvFirstName).text = family.family_info?.name
                requireView().findViewById<TextView>(R.id.tvFirstID).text = getString(
                    R.string.people_format, family.population)
                requireView().findViewById<TextView>(R.id.tvFirstDistance).text = getString(
                    R.string.influence_format, family.influence)
                requireView().findViewById<LevelView>(R.id.firstTreasure).visibility = View.GONE
            }

            1 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewSecond).visibility = View.VISIBLE
                family.family_info?.image?.let { image -> requireView().findViewById<ImageView>(R.id.ivSecondAvatar).loadCircleImage(image) }
                requireView().findViewById<ImageView>(R.id.ivSecondGift).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSecondLevel).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvSecondGender).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSecondName).text = family.family_info?.name
                requireView().findViewById<TextView>(R.id.tvSecondID).text = getString(
                    R.string.people_format, family.population)
                requireView().findViewById<TextView>(R.id.tvSecondDistance).text = getString(
                    R.string.influence_format, family.influence)
                requireView().findViewById<LevelView>(R.id.secondTreasure).visibility = View.GONE
            }

            2 -> {
                requireView().findViewById<ConstraintLayout>(R.id.viewThird).visibility = View.VISIBLE
                family.family_info?.image?.let { image -> requireView().findViewById<ImageView>(R.id.ivThirdAvatar).loadCircleImage(image) }
                // Hidden explicitly so a gift picture never appears in a family slot.
                requireView().findViewById<ImageView>(R.id.ivThirdGift).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvThirdLevel).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvThirdGender).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvThirdName).text = family.family_info?.name
                requireView().findViewById<TextView>(R.id.tvThirdID).text = getString(
                    R.string.people_format, family.population)
                requireView().findViewById<TextView>(R.id.tvThirdDistance).text = getString(
                    R.string.influence_format, family.influence)
                requireView().findViewById<LevelView>(R.id.thirdTreasure).visibility = View.GONE
            }
        }
    }

    /**
     * position indexes the full list in the LiveData's current value: 0 to 2 for the podium, and
     * adapter position plus 3 for rows. A tap on the third row (2) therefore reads entry 5.
     */
    private fun openUserInfo(position: Int) {
        when (arguments?.getInt(EXTRA_INDEX) ?: 0) {
            // Nothing happens when the LiveData holds no value yet or when position is past the
            // end of the list.
            HomeRankActivity.TYPE.CHARM.ordinal -> viewModel.value.charmListLiveData.value?.let { list ->
                if (list.isNotEmpty() && list.size > position) {
                    // getUserInfo is called before showPopupWindow on the same popup. An entry
                    // without a user_id opens nothing.
                    list[position].user_id?.let { id -> userPopup.getUserInfo(id);userPopup.showPopupWindow() }
                }
            }

            HomeRankActivity.TYPE.TREASURE.ordinal -> viewModel.value.treasureListLiveData.value?.let { list ->
                if (list.isNotEmpty() && list.size > position) {
                    list[position].user_id?.let { id -> userPopup.getUserInfo(id);userPopup.showPopupWindow() }
                }
            }

            HomeRankActivity.TYPE.GIFT.ordinal -> viewModel.value.giftListLiveData.value?.let { list ->
                if (list.isNotEmpty() && list.size > position) {
                    list[position].user_id?.let { id -> userPopup.getUserInfo(id);userPopup.showPopupWindow() }
                }
            }

            HomeRankActivity.TYPE.FAMILY.ordinal -> viewModel.value.familyListLiveData.value?.let { list ->
                if (list.isNotEmpty() && list.size > position) {
                    // Families navigate by family_id to FamilyMemberActivity instead of showing
                    // the user popup. A null family_id opens nothing.
                    list[position].family_id?.let { id -> FamilyMemberActivity.visit(requireContext(), id) }
                }
            }
        }
    }
}
