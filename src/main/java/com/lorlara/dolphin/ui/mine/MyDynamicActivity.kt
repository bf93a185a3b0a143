/*
 * Shows the signed-in user's own posts as a paged list with pull-to-refresh, load-more, likes,
 * deletion and a full-screen image viewer, all backed by FindViewModel. User actions call view
 * model methods, and the observers in initViewModel apply each result to the adapter's data list.
 * Refresh and load-more both go through loadData. When the view model's page is 0, the list is
 * replaced; otherwise the new page is appended. Like and delete results carry an adapter position,
 * which is used to update or remove that row.
 */
package com.lorlara.dolphin.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.setSex
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.LevelView
import com.lorlara.common.widget.TitleBar
import com.lorlara.common.widget.imagewatcher.GlideImageWatcherLoader
import com.lorlara.common.widget.imagewatcher.ImageWatcherHelper
import com.lorlara.common.widget.ninegrid.NineGridView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.NineGridHolder
import com.lorlara.dolphin.entity.find.DynamicInfo
import com.lorlara.dolphin.popup.PopupFindDelete
import com.lorlara.dolphin.ui.find.DynamicDetailActivity
import com.lorlara.dolphin.viewmodel.FindViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.Lazy

class MyDynamicActivity : ViewModelActivity<FindViewModel>(R.layout.activity_recycler_view) {

    /**
     * Kept as a Lazy delegate, so every use below reads it through value.
     */
    override val viewModel: Lazy<FindViewModel> = viewModels<FindViewModel>()

    private var imageHelper: ImageWatcherHelper? = null

    /**
     * Stays null if no stored user info is found, and then item taps open nothing.
     */
    var myUserId: String? = null

    /**
     * Reused for every image-viewer launch and cleared first each time, so it only holds the
     * tapped post's images.
     */
    private val urlList = arrayListOf<Uri>()

    private val mAdapter = object : BaseQuickAdapter<DynamicInfo, NineGridHolder>(
        R.layout.item_friend_dynamic
    ), LoadMoreModule {
        // Binds one post row, and each bind rebuilds the image grid and click listener for the
        // current item.
        override fun convert(holder: NineGridHolder, item: DynamicInfo) {
            holder.setText(R.id.player_name, item.user?.name)
                .setText(R.id.moods_content, item.content)
                .setText(
                    R.id.moods_time,
                    item.add_time?.toLong()
                        ?.let { TimeUtils.millis2String(it * 1000, "yyyy-MM-dd HH:mm") })
                .setText(R.id.moods_position, item.address)
                .setText(R.id.moods_like_count, item.like.toString())
                .setText(R.id.moods_comment_count, item.comment.toString())
                .setGone(R.id.moods_position, item.address.isNullOrEmpty())
                .setGone(R.id.btn_moods_delete, item.is_del != "1")
                .getView<ImageView>(R.id.player_head)
                .apply { item.user?.avatar?.let { loadCircleImage(it) } }
            setSex(holder.getView(R.id.player_sex), item.user?.sex, item.user?.age)
            holder.getView<LevelView>(R.id.player_level).setLevel(
                "LV." + item.user?.wealth_level.toString(),
                item.wealth?.image
            )
            holder.getView<LevelView>(R.id.player_charm).setLevel(
                item.user?.charm_level.toString(),
                item.charm?.image
            )
            // Any value other than "0", including null, shows the like count as selected.
            holder.getView<TextView>(R.id.moods_like_count).isSelected = item.is_like != "0"
            item.images?.let {
                // The grid adapter belongs to the holder and is only refilled when the post has an
                // images list.
                holder.nineGridAdapter.setData(it.toMutableList())
            }
            holder.getView<NineGridView>(R.id.nineGridView).adapter = holder.nineGridAdapter
            holder.getView<NineGridView>(R.id.nineGridView)
                .setOnImageClickListener(object : NineGridView.OnImageClickListener {

                    override fun onImageClick(p: Int, view: View) {
                        showImages(item.images, p, view as ImageView)
                    }
                })
        }
    }

    //动态删除弹框
    private val deletePopup by lazy {
        // Receives the position given to setData when the popup was opened, and passes both the
        // post id and that position to delMoment.
        PopupFindDelete(this@MyDynamicActivity) { i: Int ->
            mAdapter.data[i]?.id?.let {
                viewModel.value.delMoment(it, i)
            }
        }
    }

    override fun initUI() {
        getUserInfo(Application.instance)?.let {
            myUserId = it.user?.id
        }
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent("我的动态")
        initRefresh()
        initRecyclerView()
    }

    private fun initRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData(true)
        }
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Child click ids must be registered here, or the child click listener below never fires
        // for them.
        mAdapter.addChildClickViewIds(R.id.moods_like_count, R.id.btn_moods_delete)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_moods_delete -> {
                    deletePopup.setData(position, getString(R.string.delete_mood))
                    deletePopup.showPopupWindow()
                }
                R.id.moods_like_count -> mAdapter.data[position]?.id?.let {
                    viewModel.value.like(it, position)
                }
            }
        }
        // Sends the clicked post, its position and the current user id to the detail screen.
        mAdapter.setOnItemClickListener { _, _, position ->
            myUserId?.let { DynamicDetailActivity.startActivity(this, mAdapter.data[position], position, it) }
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            loadData(false)
        })
        recyclerView.adapter = mAdapter
    }

    /**
     * Creates the image watcher helper on first use and reuses it afterwards.
     */
    fun showImages(data: List<String>?, p: Int, view: ImageView) {
        if (imageHelper == null) {
            imageHelper = ImageWatcherHelper.with(this, GlideImageWatcherLoader())
        }
        urlList.clear()
        data?.forEach {
            urlList.add(Uri.parse(it))
        }
        // The capacity is the image count, or 0 when there are no images; only the tapped index is
        // mapped to its view.
        val rectSparseArray = SparseArray<ImageView>(data?.size ?: 0)
        rectSparseArray.put(p, view)
        imageHelper?.show(view, rectSparseArray, urlList)
    }

    override fun initData() {
        loadData(true)
        viewModel.value.listChangeSubscribe()
    }

    private fun loadData(refresh: Boolean) {
        viewModel.value.getMyMoment(refresh)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.listLiveData.observe(this, {
            // Page 0 means a fresh load, so the old rows are dropped before the new page is added.
            if (viewModel.value.page == 0) {
                mAdapter.data.clear()
            }
            mAdapter.data.addAll(it)
            // A full page of 10 keeps load-more on, while a shorter page such as 7 turns it off; a
            // full final page still allows one more request.
            mAdapter.loadMoreModule.isEnableLoadMore = it.size == 10
            mAdapter.loadMoreModule.loadMoreComplete()
            mAdapter.notifyDataSetChanged()
            // Stops the refresh spinner after both refresh and load-more results.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })
        viewModel.value.likeLiveData.observe(this, { position ->
            mAdapter.data[position]?.apply {
                // Flips the local like state without reloading the list. For example, like 5 with
                // is_like "0" becomes 6 with is_like "1", and any other is_like value decrements
                // the count.
                when (is_like) {
                    "0" -> {
                        is_like = "1"
                        like += 1
                    }
                    else -> {
                        is_like = "0"
                        like -= 1
                    }
                }
            }
            mAdapter.notifyItemChanged(position)
        })
        viewModel.value.deleteLiveData.observe(this, {
            // Removes the row at the index emitted by the view model, then redraws the whole list.
            mAdapter.removeAt(it)
            mAdapter.notifyDataSetChanged()
        })
        // type 0: item modified, -1: item deleted
        viewModel.value.listChangeLiveData.observe(this, {
            when (it.type) {
                // Replaces the row at that position with the changed post.
                0 -> mAdapter.data[it.position] = it.dynamicInfo
                -1 -> {
                    val removed = mAdapter.data.removeAt(it.position)
                    // The same item also leaves the view model's list, which holds only the last
                    // loaded page.
                    viewModel.value.listLiveData.value?.remove(removed)
                }
            }
            mAdapter.notifyDataSetChanged()
        })
    }

    companion object {
        fun startActivity(context: Context) {
            // Passes the intent through singleTop before starting the activity.
            context.startActivity(singleTop(Intent(context, MyDynamicActivity::class.java)))
        }
    }
}
