/*
 * Shows a paged, pull-to-refresh list of moments in one of four modes, chosen by an index read
 * from the fragment arguments: new, hot, friends, or the moments of a single user. Taps on a row,
 * its like count, its delete icon and its pictures go to the FindViewModel, a detail screen or a
 * full-screen image viewer. Results come back through the ViewModel's LiveData, which the
 * observers apply to the adapter's data in place. `loadData` and the filter handlers depend on
 * `index`, `userId` and `extMenu`, so `initUI` must fill them before any load is requested.
 */
package com.lorlara.dolphin.ui.find

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.setSex
import com.lorlara.common.widget.LevelView
import com.lorlara.common.widget.imagewatcher.GlideImageWatcherLoader
import com.lorlara.common.widget.imagewatcher.ImageWatcherHelper
import com.lorlara.common.widget.ninegrid.NineGridView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.NineGridHolder
import com.lorlara.dolphin.entity.find.DynamicInfo
import com.lorlara.dolphin.entity.find.ExtMenu
import com.lorlara.dolphin.popup.PopupFindDelete
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.ui.room.RoomRankFragment
import com.lorlara.dolphin.viewmodel.FindViewModel
import com.lorlara.dolphin.viewmodel.ShareViewModel
import kotlinx.android.synthetic.main.fragment_dynamic.*

class DynamicFragment : ViewModelFragment<FindViewModel>(R.layout.fragment_dynamic) {

    override val viewModel: Lazy<FindViewModel> = viewModels()

    var shareViewModel: Lazy<ShareViewModel> = viewModels()

    // -1: moments of a single user, 0: new, 1: hot, 2: friends
    private var index: Int? = 0
    // Id of the user whose moments are listed; compared with `myUserId` to decide whether delete
    // is offered, and required for opening the detail screen.
    var userId: String? = null
    private var imageHelper: ImageWatcherHelper? = null
    // Filter passed to the new, hot and friends queries; `updateEX` replaces it.
    var extMenu = ExtMenu()
    var myUserId: String? = null
    // Reused by every `showImages` call, which clears it first.
    private var urlList = mutableListOf<Uri>()

    override fun initUI() {
        userId = arguments?.getString(USER_ID)
        // `getInt` gives 0 when the key is absent, so `index` is null only when the fragment has
        // no arguments at all.
        index = arguments?.getInt(RoomRankFragment.EXTRA_KEY)
        // Stays null when no user info is stored.
        Application.instance.getUserInfo()?.let {
            myUserId = it.user?.id
        }
        initRefresh()
        initRecyclerView()
    }

    private fun initRefresh() {
        refreshLayout.setOnRefreshListener {
            loadData(true)
        }
    }

    // Lazy because `requireContext` needs an attached fragment; the callback receives the row
    // position and the removal arrives later through `deleteLiveData`.
    private val deletePopup: PopupFindDelete by lazy {
        PopupFindDelete(requireContext()) { pos ->
            mAdapter.data[pos]?.id?.let { viewModel.value.delMoment(it, pos) }
        }
    }

    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(requireContext()) { _, _, _ -> }
    }

    private var mAdapter = object :
        BaseQuickAdapter<DynamicInfo, NineGridHolder>(R.layout.item_friend_dynamic),
        LoadMoreModule {
        // Binds one moment; every view is set on each call because holders are recycled.
        override fun convert(holder: NineGridHolder, item: DynamicInfo) {
            holder.setText(R.id.txtNickName, item.user?.name)
                .setText(R.id.txtContent, item.content)
                .setText(
                    R.id.txtTimestamp,
                    item.add_time?.let {
                        // `add_time` is in seconds; for example "1600000000" becomes 1600000000000
                        // ms before formatting.
                        TimeUtils.millis2String(
                            it.toLong() * 1000,
                            "yyyy-MM-dd HH:mm"
                        )
                    })
                .setText(R.id.txtAddress, item.address)
                .setText(R.id.txtLoveCount, item.like.toString())
                .setText(R.id.txtTalkCount, item.comment.toString())
                .setGone(R.id.txtAddress, item.address.isNullOrEmpty())
                .setGone(R.id.imgDel, item.is_del != "1")

            item.user?.avatar?.let {
                holder.getView<ImageView>(R.id.imgAvatar).loadCircleImage(it)
            }
            holder.getView<TextView>(R.id.txtAge).setSex(item.user?.sex, item.user?.age)
            holder.getView<LevelView>(R.id.txtWealth)
                .setLevel("LV.${item.user?.wealth_level}", item.wealth?.image)
            holder.getView<LevelView>(R.id.txtCharm)
                .setLevel("${item.user?.charm_level}", item.charm?.image)
            // Any value other than "0" counts as liked.
            holder.getView<TextView>(R.id.txtLoveCount).isSelected = item.is_like != "0"
            item.images?.let { holder.nineGridAdapter.setData(it) }
            holder.getView<NineGridView>(R.id.nineGridView).adapter = holder.nineGridAdapter
            holder.getView<NineGridView>(R.id.nineGridView).setOnImageClickListener { position, imageView ->
                showImages(item.images, position, imageView as ImageView)
            }
            holder.getView<ImageView>(R.id.imgAvatar).setOnClickListener {
                userPopup.getUserInfo(item.uid.toString())
                userPopup.showPopupWindow()
            }
            // A null `userId` with a logged-in user also differs, so delete is hidden on the new,
            // hot and friends lists that are created without a user id.
            if (myUserId != userId) {
                holder.getView<ImageView>(R.id.imgDel).visibility = View.GONE
            }
        }
    }

    private fun initRecyclerView() {
        recyclerView.apply {
            mAdapter.apply {
                // Only these ids reach the child click listener below.
                addChildClickViewIds(R.id.txtLoveCount, R.id.imgDel)
                setOnItemChildClickListener { _, view, position ->
                    // Only the owner of the listed moments deletes them; anyone likes.
                    if (myUserId == userId || view.id == R.id.txtLoveCount) {
                        when (view.id) {
                            R.id.imgDel -> {
                                deletePopup.setData(position, getString(R.string.delete_mood))
                                deletePopup.showPopupWindow()
                            }
                            R.id.txtLoveCount -> {
                                // The like result comes back on `likeLiveData` with this same
                                // position.
                                data[position].id?.let { viewModel.value.like(it, position) }
                            }
                        }
                    }
                }
                // Without a `userId` a row tap does nothing.
                setOnItemClickListener { _, _, position ->
                    userId?.let {
                        DynamicDetailActivity.startActivity(
                            requireContext(),
                            data[position],
                            position,
                            it
                        )
                    }
                }
                // Appends the next page; `listLiveData`'s observer decides whether to append or
                // replace.
                loadMoreModule.setOnLoadMoreListener {
                    loadData(false)
                }
            }
            adapter = mAdapter
        }
    }

    /**
     * 图片点击
     * @param images 图片地址
     * @param position 位置
     * @param imageView 图片控件
     */
    fun showImages(images: MutableList<String>?, position: Int, imageView: ImageView) {
        // The viewer helper is built on first use and then reused.
        if (imageHelper == null) {
            imageHelper = ImageWatcherHelper.with(requireActivity(), GlideImageWatcherLoader())
        }
        // All images of the moment are passed, so the viewer can page through them, starting at
        // `position`.
        urlList.clear()
        images?.forEach {
            urlList.add(Uri.parse(it))
        }
        imageHelper?.setOnPictureLongPressListener { _, uri, _ ->
            getPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                uri?.let {
                    // Only the long-pressed picture is saved.
                    shareViewModel.value.savePicture(requireContext(), listOf(it.toString()))
                }
            }, {
                showMessage("请开启权限,否则无法正常使用")
            })
        }
        // Only the tapped view is registered, keyed by its index; the other positions stay empty
        // in the SparseArray.
        imageHelper?.show(
            imageView,
            SparseArray<ImageView>(images?.size ?: 0).apply { put(position, imageView) },
            urlList
        )
    }

    override fun initData() {
        // Loads the first page, then subscribes to edits of moments made elsewhere.
        loadData(true)
        viewModel.value.listChangeSubscribe()
    }

    // Picks the query by mode; a null or unknown index loads nothing, and mode -1 loads nothing
    // without a `userId`.
    private fun loadData(isRefresh: Boolean) {
        when (index) {
            0 -> {
                viewModel.value.getNew(isRefresh, extMenu)
            }
            1 -> {
                viewModel.value.getHot(isRefresh, extMenu)
            }
            2 -> {
                viewModel.value.getFriend(isRefresh, extMenu)
            }
            -1 -> {
                userId?.let {
                    viewModel.value.getMyMoment(isRefresh, it)
                }
            }
        }
    }

    override fun initViewModel() {
        // Page 0 replaces the data and any later page appends to it. Load more stays on only for a
        // full page of 10: a page of 7 ends paging.
        viewModel.value.listLiveData.observe(this, Observer { list ->
            mAdapter.apply {
                if (viewModel.value.page == 0) data.clear()
                data.addAll(list)
                loadMoreModule.isEnableLoadMore = 10 == list.size
                loadMoreModule.loadMoreComplete()
                notifyDataSetChanged()
            }
            refreshLayout.finishRefresh()
        })

        // Flips the like state locally rather than reloading; for example `is_like` "1" with 5
        // likes becomes "0" with 4.
        viewModel.value.likeLiveData.observe(this, Observer { position ->
            mAdapter.data[position]?.run {
                if (this.is_like != "0") {
                    this.is_like = "0"
                    this.like--
                } else {
                    this.is_like = "1"
                    this.like++
                }
            }
            mAdapter.notifyItemChanged(position)
        })

        viewModel.value.deleteLiveData.observe(this, Observer { pos ->
            mAdapter.removeAt(pos)
            mAdapter.notifyDataSetChanged()
        })

        viewModel.value.listChangeLiveData.observe(this, Observer {
            // The first test reduces to `index != -1`: list tabs act only while they are the
            // parent FindFragment's current tab, while the single-user list always acts and never
            // reads the parent.
            if ((index == null || index != -1) && (requireParentFragment() as? FindFragment)?.current != index) return@Observer
            // Type -1 removes the moment at `position`, type 0 replaces it with the edited copy;
            // other types only redraw.
            when (it.type) {
                -1 -> {
                    // Removes the entry from the adapter, and from the LiveData's list (the last
                    // page loaded) when it is there.
                    val removed = mAdapter.data.removeAt(it.position)
                    viewModel.value.listLiveData.value?.remove(removed)
                }
                0 -> {
                    mAdapter.data[it.position] = it.dynamicInfo
                }
            }
            mAdapter.notifyDataSetChanged()
        })

        shareViewModel.value.savePictureLiveData.observe(this, Observer {
            showMessage(getString(R.string.save_picture_success))
        })
        // A new filter reloads from the first page in the three list modes and is ignored in mode
        // -1.
        viewModel.value.extMenuLiveData.observe(this, Observer {
            when (index) {
                0 -> {
                    viewModel.value.getNew(true, it)
                }
                1 -> {
                    viewModel.value.getHot(true, it)
                }
                2 -> {
                    viewModel.value.getFriend(true, it)
                }
            }
        })
    }

    // Called from outside with a new filter, which is stored and then used for an immediate
    // first-page reload.
    fun updateEX(eX: ExtMenu) {
        // Kept, so that a refresh or the next page asks with the same filter.
        extMenu = eX
        when (index) {
            0 -> {
                viewModel.value.getNew(true, eX)
            }
            1 -> {
                viewModel.value.getHot(true, eX)
            }
            2 -> {
                viewModel.value.getFriend(true, eX)
            }
        }
    }

    companion object {
        private const val USER_ID = "user_id"

        /**
         * Packs the mode and the user id into the arguments that `initUI` reads; mode -1 needs a
         * user id to load anything.
         */
        fun newInstance(index: Int = 0, userId: String? = null) = DynamicFragment().apply {
            arguments = Bundle().apply {
                putInt(RoomRankFragment.EXTRA_KEY, index)
                putString(USER_ID, userId)
            }
        }
    }
}
