/*
 * A screen with shortcut buttons to other activities, three DynamicFragment pages under tabs, and
 * a drop-down filter panel whose age, sex and city choices are packed into an ExtMenu and sent to
 * the page on screen. initUI wires the controls. fragmentList holds the pages the pager shows,
 * positions follows the selected page, and updateEX on fragmentList[positions] delivers the
 * filter. Choices stay in ageString, ageItem and sex until confirm or reset, and opening the panel
 * clears them. City names come from province data that initData asks the view model to load and
 * that the picker reads when tvCity is tapped.
 */
package com.lorlara.dolphin.ui.find

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.contrarywind.interfaces.IPickerViewData
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.ExtMenu
import com.lorlara.dolphin.ui.room.RoomRankFragment
import com.lorlara.dolphin.viewmodel.FindViewModel
import kotlinx.android.synthetic.main.fragment_find.*

class FindFragment : ViewModelFragment<FindViewModel>(R.layout.fragment_find) {

    // Each entry is a tab title. Its size sets the page count, and index i labels fragmentList[i].
    val tabList: Array<Int> =
        arrayOf(R.string.find_new, R.string.find_hot, R.string.find_friend)

    // The index of the chosen entry becomes ageItem, which tvConfirm turns into an age range;
    // index 0 gives no range.
    private val ageList = mutableListOf("全部", "18-20", "21-25", "26-30", "30以上")
    // Holds "1" or "2" from the radio buttons, or empty after a reset; only those two values are
    // copied into ExtMenu.
    private var sex = ""
    var ageString: String? = null
    // Position of the chosen row in ageList, or null when no row is chosen.
    var ageItem: Int? = null
    // Index i is the page for tab i, and positions picks which one receives updateEX.
    var fragmentList = mutableListOf(
        DynamicFragment.newInstance(0),
        DynamicFragment.newInstance(1),
        DynamicFragment.newInstance(2)
    )

    private var mAdapter = AgeAdapter(R.layout.item_age).apply {

        // Tapping the chosen row again clears the choice, and tapping any other row replaces it.
        // For example, tapping "21-25" with nothing chosen sets ageString to "21-25" and ageItem
        // to 2; tapping it again sets both to null.
        setOnItemClickListener { adapter, view, position ->
            ageString = if (data[position] == ageString) {
                null
            } else {
                data[position]
            }

            // Compares against the ageString just updated, so ageItem is set only when the tap
            // made a choice.
            ageItem = if (data[position] == ageString) {
                position
            } else {
                null
            }
            // Redraws every row so convert also takes the highlight off the previously chosen row.
            notifyDataSetChanged()
        }
    }

    // Index of the page on screen. It is kept by onPageSelected and the tab mediator and starts at
    // 0, the first page.
    var positions = 0

    inner class AgeAdapter(layoutResId: Int) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tvAge, item)
            val textView = holder.getView<TextView>(R.id.tvAge)
            // The highlight depends only on ageString, matched by text.
            textView.isSelected = item == ageString
        }
    }

    override val viewModel: Lazy<FindViewModel> = viewModels()

    override fun initUI() {
        initTop()
        initTab()
        initViewPage()



        ivEdit.setOnClickListener {
            PublishActivity.startActivity(requireContext())
        }
        // Opening the panel starts from a blank filter, so choices that were never confirmed are
        // dropped; the page's own filter stays as it was until confirm or reset.
        ivExtMenu.setOnClickListener {
            if (llExtMenu.visibility == View.VISIBLE) {
                llExtMenu.visibility = View.GONE
            } else {
                llExtMenu.visibility = View.VISIBLE

                ageItem = null
                ageString = null
                sex = ""
                radioChampion.isChecked = true
                tvCity.text = ""
                mAdapter.setList(ageList)
            }

        }

        viewExtMenu.setOnClickListener {
            llExtMenu.visibility = View.GONE
        }
        val rvAge = requireView().findViewById<RecyclerView>(R.id.rvAge)
        // Three columns put the five ageList entries on two rows.
        rvAge.layoutManager = GridLayoutManager(requireContext(), 3)
        rvAge.adapter = mAdapter

        // Sends an empty ExtMenu so the current page loses its filter, then clears the local
        // choices.
        tvReset.setOnClickListener {
            val extMenu = ExtMenu()
            fragmentList[positions].updateEX(extMenu)
            ageItem = null
            tvCity.text = ""
            ageString = null
            sex = ""
            radioChampion.isChecked = true
            llExtMenu.visibility = View.GONE
        }
        tvConfirm.setOnClickListener {
            val extMenu = ExtMenu()
            // Positions 1 to 4 of ageList map to ranges, and 0 or null sets no age. For example,
            // ageItem 2 gives age_start "21" and age_end "25".
            when (ageItem) {
                1 -> {
                    extMenu.age_start = "18"
                    extMenu.age_end = "20"
                }
                2 -> {
                    extMenu.age_start = "21"
                    extMenu.age_end = "25"
                }
                3 -> {
                    extMenu.age_start = "26"
                    extMenu.age_end = "30"
                }
                4 -> {
                    extMenu.age_start = "31"
                    extMenu.age_end = "222"
                }
            }

            // Only "1" and "2" are copied. The value set by radioAll and the empty string leave
            // sex unset in ExtMenu.
            when (sex) {
                "1" -> {
                    extMenu.sex = "1"
                }
                "2" -> {
                    extMenu.sex = "2"
                }
            }

            // The city is set only after a pick, because reset and opening the panel both empty
            // tvCity.
            if (!TextUtils.isEmpty(tvCity.text)) {
                extMenu.city = tvCity.text.toString()
            }

            // Only the page on screen gets this filter; the other pages keep their own.
            fragmentList[positions].updateEX(extMenu)
            llExtMenu.visibility = View.GONE
            radioChampion.isChecked = true
        }

        // Shows a two-level picker of provinces and cities, with null for the third level. Before
        // provinceUIData loads, the picker is given null lists.
        tvCity.setOnClickListener {
            areaOption.setPicker(
                viewModel.value.provinceUIData?.provinceUIList,
                viewModel.value.provinceUIData?.cityUIList,
                null
            )
            areaOption.show()
        }
        radioChampion.isChecked = true
        // The checked id picks the sex code. Any id outside the three cases leaves sex as it was.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioAll -> {
                    sex = "888"
                }
                R.id.radioRunner -> {
                    sex = "1"
                }
                R.id.radioThird -> {
                    sex = "2"
                }
            }
        }
    }

    // Each shortcut opens its own activity, started with this fragment's context.
    private fun initTop() {
        tvSignIn.setOnClickListener {
            SignActivity.startActivity(requireContext())
        }

        tvWeekRanking.setOnClickListener {
            WeekRankActivity.startActivity(requireContext())
        }
        tvSpeedMatch.setOnClickListener {
            FastMatchActivity.startActivity(requireContext())
        }
        tvNearby.setOnClickListener {
            NearbyActivity.startActivity(requireContext())
        }
        tvRecommend.setOnClickListener {
            RecommendActivity.startActivity(requireContext())
        }
        tvRushList.setOnClickListener {
            PrettyActivity.startActivity(requireContext())
        }
    }

    private fun initTab() {
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_find)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // 改tab布局的主要代码
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                // The selected tab gets an inflated layout that shows its title from tabList in
                // place of the default tab view.
                val tabView = layoutInflater.inflate(R.layout.item_find_tab_selected, null)
                val tvTabText = tabView.findViewById<TextView>(R.id.tvTitle)
                tvTabText.text = getString(tabList[tab.position])
                tab.customView = tabView
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab == null) return
                // Clearing the custom view brings back the plain text that the mediator set.
                tab.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun initViewPage() {
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabList.size


            // The pages are the instances held in fragmentList, which lets updateEX reach the page
            // on screen (restored pages take their place in onAttachFragment).
            override fun createFragment(position: Int) = fragmentList[position]
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps positions on the page being shown, so tvConfirm and tvReset send their
                // filter to that page.
                positions = position
            }
        })
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(tabList[position])
            // The tabs are made for every page, so positions takes the page on screen.
            positions = viewPager.currentItem
        }.attach()
    }

    // Pages that the pager restores (after this fragment is recreated) take the place of the new
    // instances in fragmentList, so updateEX still reaches the page on screen.
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is DynamicFragment) {
            // If the child has no arguments, fragmentList is left unchanged.
            childFragment.arguments?.getInt(RoomRankFragment.EXTRA_KEY)?.let { fragmentList[it] = childFragment }
        }
    }

    override fun initData() {
        // Loads the province data that the city picker reads. Until it arrives, the selection
        // callback returns without changing tvCity.
        viewModel.value.getProvinceFromAssets()
    }


    val current: Int
        get() {
            // Reads the pager directly instead of positions.
            return viewPager.currentItem
        }

    // Built on the first tap of tvCity, when the context is available.
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(
            requireContext(),
            OnOptionsSelectListener { options1, options2, options3, _ ->
                val provinceList = viewModel.value.provinceList ?: return@OnOptionsSelectListener
                // Uses the picked positions to index provinceList and then that province's
                // cityList. The label joins the province and city names with no separator.
                val proBean = provinceList[options1]
                val cityBean = proBean.cityList[options2]
                tvCity.text = "${proBean.provinceName}${cityBean.cityName}"
            })
            .setTitleText(getString(R.string.input_mine_city))
            .setTitleColor(ContextCompat.getColor(requireContext(), R.color.B1E))
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .build<IPickerViewData>()
    }
}
