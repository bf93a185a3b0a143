/*
 * Shows a screen with an image banner above a tab row linked to a swipeable pager, both filled
 * from HomeViewModel data. initUI wires the bar buttons and puts the banner into its card,
 * initData asks the view model for banner and navigation data, and initViewModel observes the two
 * LiveData results. Banner items become pages drawn by LinkBannerHolder, which opens an item's url
 * on tap. Navigation items each become one tab and one pager fragment, and tab and page selection
 * follow each other.
 */
package com.lorlara.dolphin.ui.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.fungo.banner.BannerView
import com.fungo.banner.holder.BannerHolderCreator
import com.fungo.banner.holder.BaseBannerHolder
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCropImage
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Carousel
import com.lorlara.dolphin.entity.home.Navigation
import com.lorlara.dolphin.ui.login.WebViewActivity
import com.lorlara.dolphin.viewmodel.HomeViewModel

class HotRoom2Activity : ViewModelActivity<HomeViewModel>(R.layout.activity_hot_room_2) {
    companion object {
        /**
         * Starts this screen from any context, with the intent passed through singleTop.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, HotRoom2Activity::class.java).singleTop())
        }
    }

    /**
     * viewModels returns a Lazy, so the rest of the class reads it through value.
     */
    override val viewModel = viewModels<HomeViewModel>()

    /**
     * Built on first access, which happens in initUI. Its full-size layout params make it fill the
     * card that initUI sizes to 110 dp.
     */
    private val banner by lazy {
        BannerView<Carousel>(this).apply {
            setAutoLoop(true)
            setPageMode(BannerView.PageMode.NORMAL)
            setIndicatorAlign(BannerView.IndicatorAlign.CENTER)
            setIndicatorVisible(true)
            layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Given to setPages so that each banner page is drawn by a new LinkBannerHolder tied to this
     * activity.
     */
    private val bannerCreator = object : BannerHolderCreator<Carousel, LinkBannerHolder>() {
        override fun onCreateBannerHolder(): LinkBannerHolder {
            return LinkBannerHolder(this@HotRoom2Activity)
        }
    }

    override fun initUI() {
        // Adds a top margin equal to the status bar height, so the bar row sits below the status
        // bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<LinearLayout>(R.id.llHotRoomBar))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java).singleTop())
        }
        findViewById<TextView>(R.id.tvRank).setOnClickListener {
            startActivity(Intent(this, HomeRankActivity::class.java).singleTop())
        }
        findViewById<CardView>(R.id.bannerContainer).apply {
            // Fixes the card height before the banner is added; the banner then takes the full
            // card.
            layoutParams.height = ConvertUtils.dp2px(110f)
            addView(banner)
        }
    }

    override fun initData() {
        super.initData()
        // These two requests feed bannerLiveData and navigationLiveData, which initViewModel
        // observes.
        viewModel.value.secondBanner()
        viewModel.value.homeNavigation()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.bannerLiveData.observe(this, Observer { data ->
            if (!data.isNullOrEmpty()) {
                // A null or empty list leaves the banner as it is.
                banner.setPages(data, bannerCreator)
            }
        })
        viewModel.value.navigationLiveData.observe(this, Observer<List<Navigation>> { data ->
            if (!data.isNullOrEmpty()) {
                val tlTag = findViewById<TabLayout>(R.id.tlHotRoomTag)
                // Adds one tab per navigation item, in list order, with the item's index as its
                // tag. The adapter below counts the same list, so tab i and page i match.
                data.forEachIndexed { index, item ->
                    tlTag.addTab(tlTag.newTab().apply {
                        val view =
                            LayoutInflater.from(this@HotRoom2Activity).inflate(R.layout.item_hot_room_tag, null)
                        view.findViewById<TextView>(R.id.tvHotRoomTag).text = item.name
                        customView = view
                        tag = index
                    })
                }
                tlTag.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // A null tab falls back to page 0.
                        findViewById<ViewPager>(R.id.vpHotRoomBody).setCurrentItem(tab?.position ?: 0)
                    }
                })
                findViewById<ViewPager>(R.id.vpHotRoomBody).run {
                    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        override fun onPageSelected(position: Int) {
                            // Swiping to a page selects the tab at the same position, so the tab
                            // row follows the pager.
                            this@HotRoom2Activity.findViewById<TabLayout>(R.id.tlHotRoomTag).getTabAt(position)?.select()
                        }

                    })
                    // With this behavior only the current fragment is resumed. Fragments for other
                    // pages go no further than started.
                    adapter =
                        object :
                            FragmentStatePagerAdapter(
                                this@HotRoom2Activity.supportFragmentManager,
                                BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                            ) {
                            override fun getItem(position: Int): Fragment {
                                // Each page gets a fragment for its item's id, converted to Int. A
                                // missing id uses 1.
                                return HotRoom2Fragment.newInstance(data[position].id?.toInt() ?: 1)
                            }

                            override fun getCount(): Int {
                                return data.size
                            }

                            // Pages are kept; the default removal is skipped
                            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

                            }
                        }
                }
            }
        })
    }

    /**
     * Draws one banner page with the item_image layout and opens the item's link when the page is
     * tapped.
     */
    class LinkBannerHolder(private val context: Context) : BaseBannerHolder<Carousel> {
        override fun getHolderResId(): Int {
            return R.layout.item_image
        }

        override fun onBindData(itemView: View, data: Carousel) {
            // Loads the carousel image into the page's ImageView, cropped to fit.
            itemView.findViewById<ImageView>(R.id.image).loadCropImage(data.img.toString())
        }

        override fun onPageClick(itemView: View, position: Int, data: Carousel) {
            // Opens the carousel item's url in WebViewActivity in its URL mode, using the context
            // passed in at creation.
            WebViewActivity.start(context, WebViewActivity.Type.URL.type, data.url)
        }
    }
}
