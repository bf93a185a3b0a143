/*
 * Shows one feed post in full, with its comments in a paged list, and lets the user like, comment
 * on or delete the post and its comments. The post and the caller's list position arrive in the
 * intent. Taps are forwarded to FindViewModel, and each LiveData result updates the local post or
 * comment objects and their views. On close, the possibly changed post is posted on RxBus with its
 * original position so the calling list can update that row.
 */
package com.lorlara.dolphin.ui.find

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.bus.DynamicEvent
import com.lorlara.common.bus.RxBus
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.setSex
import com.lorlara.common.extension.toast
import com.lorlara.common.widget.LevelView
import com.lorlara.common.widget.imagewatcher.GlideImageWatcherLoader
import com.lorlara.common.widget.imagewatcher.ImageWatcher
import com.lorlara.common.widget.imagewatcher.ImageWatcherHelper
import com.lorlara.common.widget.ninegrid.NineGridView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.NineGridAdapter
import com.lorlara.dolphin.entity.find.Comment
import com.lorlara.dolphin.entity.find.DynamicInfo
import com.lorlara.dolphin.popup.PopupFindDelete
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.popup.room.SendMsgPopupWindow
import com.lorlara.dolphin.viewmodel.FindViewModel
import com.lorlara.dolphin.viewmodel.ShareViewModel

class DynamicDetailActivity : ViewModelActivity<FindViewModel>(R.layout.activity_dynamic_detail) {
    companion object {
        /**
         * Used only as the extra key for the post author's id, both when writing and when reading
         * the intent.
         */
        private var USER_ID = "user_id"

        /**
         * The post travels as a Serializable extra, and position is the row index in the caller's
         * list, which is echoed back in every DynamicEvent.
         */
        fun startActivity(context: Context, dynamicInfo: DynamicInfo, position: Int, userId: String) {
            val intent = Intent(context, DynamicDetailActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", dynamicInfo)
            intent.putExtra("EXTRA_KEY_PARAM", position)
            intent.putExtra(USER_ID, userId)
            context.startActivity(intent)
        }
    }

    private var dynamicInfo: DynamicInfo? = null
    /**
     * Row index from the caller, used only as a payload for like, delete and RxBus events, never
     * as an index into this screen's comment list.
     */
    private var position = 0
    /**
     * 0 makes onDestroy post an update event; it is set to -1 after the post is deleted so that no
     * update follows the delete event.
     */
    private var changeType = 0
    private var userId: String? = null
    private var myUserId: String? = null
    var shareViewModel: Lazy<ShareViewModel> = viewModels()
    /**
     * Comment rows: create_time is in seconds and is multiplied by 1000 before formatting,
     * tvDelete shows only when is_del is "1", and the like label is selected for any is_like other
     * than "0", including null.
     */
    private var mAdapter =
        object : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_dynamic_comment), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: Comment) { //内容
                holder.setText(R.id.tvName, item.user?.name).setText(R.id.tvContent, item.comment)
                    .setText(
                        R.id.tvTime,
                        item.create_time?.let { TimeUtils.millis2String(it * 1000, "yyyy-MM-dd HH:mm") })
                    .setText(R.id.tvLike, item.like.toString()).setGone(R.id.tvDelete, item.is_del != "1")
                val avatar = holder.getView<ImageView>(R.id.ivAvatar)
                item.user?.avatar?.let { avatar.loadCircleImage(it) }
                val tvSex = holder.getView<TextView>(R.id.tvSex)
                tvSex.setSex(item.user?.sex, item.user?.age)
                val levelView = holder.getView<LevelView>(R.id.levelView)
                levelView.setLevel("LV.${item.user?.wealth_level}", item.wealth?.image)
                val levelViewVip = holder.getView<LevelView>(R.id.levelViewVip)
                levelViewVip.setLevel(item.user?.charm_level.toString(), item.charm?.image)
                holder.getView<TextView>(R.id.tvLike).isSelected = item.is_like != "0"

            }
        }
    private var imageHelper: ImageWatcherHelper? = null
    private var urlList: MutableList<Uri>? = ArrayList()
    override val viewModel: Lazy<FindViewModel> = viewModels()
    override fun initUI() {
        // The extras written by startActivity are read back here; the adapter is attached before
        // fillUI so the comment list exists before data arrives.
        dynamicInfo = intent?.getSerializableExtra("EXTRA_KEY") as DynamicInfo?
        position = intent.getIntExtra("EXTRA_KEY_PARAM", 0)
        userId = intent.getStringExtra(USER_ID)
        myUserId = getUserInfo(Application.instance)?.user?.id
        initRecyclerView()
        fillUI(dynamicInfo)

        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            deletePopup.setData(position, getString(R.string.delete_mood))
            deletePopup.showPopupWindow()
        }
        findViewById<TextView>(R.id.tvLike).setOnClickListener {
            // Only the request is sent here; the count and selection change when likeLiveData
            // fires.
            dynamicInfo?.id?.let { viewModel.value.like(it, position) }
        }
        findViewById<LinearLayout>(R.id.frameComment).setOnClickListener {
            // Step 1 is requested before showing; the entered text comes back through the lambda
            // in sendMsgPopupWindow.
            sendMsgPopupWindow.setViewStep(1)
            sendMsgPopupWindow.showPopupWindow()
        }
        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            dynamicInfo?.uid?.let { uid ->
                userPopup.getUserInfo(uid)
                userPopup.showPopupWindow()
            }
        }
    }

    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(this) { index, uid, mikeNo ->
        }
    }

    /**
     * Returns at once on a null post, so every view keeps its layout defaults.
     */
    private fun fillUI(item: DynamicInfo?) { //基本信息
        item ?: return
        val tvName: TextView = findViewById(R.id.tvName)
        tvName.text = item.user?.name
        val tvContent: TextView = findViewById(R.id.tvContent)
        tvContent.text = item.content
        val tvTime: TextView = findViewById(R.id.tvTime)
        // add_time is a seconds string, converted to Long and scaled to milliseconds.
        tvTime.text = item.add_time?.let { TimeUtils.millis2String(it.toLong() * 1000, "yyyy-MM-dd HH:mm") }
        val tvLocation: TextView = findViewById(R.id.tvLocation)
        tvLocation.text = item.address
        val tvLike: TextView = findViewById(R.id.tvLike)
        tvLike.text = item.like.toString()
        tvLike.isSelected = item.is_like != "0"
        val tvComment: TextView = findViewById(R.id.tvComment)
        tvComment.text = item.comment.toString()
        // An empty or null address hides the location line entirely.
        tvLocation.visibility = if (item.address.isNullOrEmpty()) View.GONE else View.VISIBLE
        val ivDelete: ImageView = findViewById(R.id.ivDelete)
        ivDelete.visibility = if (item.is_del == "1") View.VISIBLE else View.GONE
        item.user?.avatar?.let { findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(it) }
        val tvSex = findViewById<TextView>(R.id.tvSex)
        tvSex.setSex(item.user?.sex, item.user?.age)
        val levelView = findViewById<LevelView>(R.id.levelView)
        levelView.setLevel("LV.${item.user?.wealth_level}", item.wealth?.image)
        val levelViewVip = findViewById<LevelView>(R.id.levelViewVip)
        levelViewVip.setLevel(item.user?.charm_level.toString(), item.charm?.image)
        val adapter = NineGridAdapter(this)
        item.images?.let { adapter.setData(it) }
        val nineGrid: NineGridView = findViewById(R.id.nineGrid)
        nineGrid.setAdapter(adapter)
        // The grid passes the tapped cell index, which is also the index into item.images used by
        // the viewer.
        nineGrid.setOnImageClickListener { position: Int, view: View? ->
            showImages(
                item.images,
                position,
                view as ImageView
            )
        }
        findViewById<NineGridView>(R.id.nineGrid).visibility =
            if ((item.images?.size ?: 0) > 0) View.VISIBLE else View.GONE
        // The is_del check above runs first, then this overrides it: delete stays visible only
        // when is_del is "1" and the author id equals the signed-in user's id.
        if (userId != myUserId) findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
    }

    /**
     * The helper is built on first use and reused, while urlList is cleared and refilled on every
     * call so it mirrors the tapped post's images.
     */
    private fun showImages(images: List<String>?, position: Int, imageView: ImageView) {
        if (null == imageHelper) {
            imageHelper = ImageWatcherHelper.with(this, GlideImageWatcherLoader())
        }
        urlList?.clear()
        images?.forEach {
            urlList?.add(Uri.parse(it))
        }
        // A long press saves the pressed picture, once write permission is granted.
        imageHelper?.setOnPictureLongPressListener { iv: ImageView?, uri: Uri?, pos: Int ->
            getPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                uri?.let { shareViewModel.value.savePicture(this, listOf(it.toString())) }
            }, {
                showMessage("请开启权限,否则无法正常使用")
            })
        }
        // The SparseArray holds only the tapped view at its index; with 4 images and a tap on cell
        // 2, it has size 4 capacity but one entry, at key 2.
        imageHelper?.show(
            imageView, SparseArray<ImageView>(images?.size ?: 0).apply { put(position, imageView) }, urlList
        )
    }


    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Child clicks fire only for views registered here, so both ids must be listed for the
        // when branches to run.
        mAdapter.addChildClickViewIds(R.id.tvDelete, R.id.tvLike)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tvDelete -> {
                    deleteCommentPopup.setData(position, getString(R.string.delete_comment))
                    deleteCommentPopup.showPopupWindow()
                }
                R.id.tvLike -> {
                    // A comment without an id ends the handler without a request.
                    val commentId = mAdapter.data[position].id ?: return@setOnItemChildClickListener
                    viewModel.value.likeComment(commentId, position)
                }
            }
        }
        mAdapter.setOnItemClickListener { _, _, _ ->
        }
        // Scrolling to the end fetches the next page; refresh=false leaves existing rows in place.
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadData(false) }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        // Nothing loads when the post has no id, so the list stays empty.
        dynamicInfo?.id?.let { viewModel.value.getComment(it, refresh) }
    }

    // 删除动态
    private val deletePopup: PopupFindDelete by lazy {
        // Deletes the whole post, carrying the caller's position for the result event.
        PopupFindDelete(this) {
            dynamicInfo?.id?.let { id ->
                viewModel.value.delMoment(id, position)
            }
        }
    }

    //删除评论
    val deleteCommentPopup: PopupFindDelete by lazy {
        PopupFindDelete(this) {
            // The callback argument is used as an index into mAdapter.data, like the position
            // passed to setData in the tvDelete handler.
            mAdapter.data[it].id?.let { id ->
                viewModel.value.delComment(id, it)
            }
        }
    }
    private val sendMsgPopupWindow: SendMsgPopupWindow by lazy {
        SendMsgPopupWindow(this) { msg -> dynamicInfo?.id?.let { viewModel.value.comment(it, msg) } }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.commentLiveData.observe(this, {
            val adapter = mAdapter
            // A page of 0 is treated as a refresh, so the old rows are dropped before the new
            // batch is appended.
            if (viewModel.value.page == 0) {
                adapter.data.clear()
            }
            adapter.data.addAll(it)
            // Load-more stays on only after a full batch of 10; a batch of 7 turns it off, as the
            // list is taken to be exhausted.
            adapter.loadMoreModule.isEnableLoadMore = it.size == 10
            adapter.loadMoreModule.loadMoreComplete()
            adapter.notifyDataSetChanged()
        })
        viewModel.value.commentLikeLiveData.observe(this, {
            // The emitted value is the row index given to likeComment, so the list must not have
            // shifted since the tap.
            val comment = mAdapter.data[it]
            comment?.apply {
                // The like is toggled locally rather than refetched: is_like "0" with like 4
                // becomes "1" with 5, and the reverse subtracts one.
                if (this.is_like == "0") {
                    this.is_like = "1"
                    this.like += 1
                } else {
                    this.is_like = "0"
                    this.like -= 1
                }
            }
            mAdapter.notifyItemChanged(it)
        })
        viewModel.value.deleteLiveData.observe(this) {
            toast("删除成功")
            // Set before finish so that onDestroy skips its update event; the list receives only
            // the -1 delete event.
            changeType = -1
            dynamicInfo?.let { info -> RxBus.post(DynamicEvent(-1, info, position)) }
            finish()
        }
        viewModel.value.commentDeleteLiveData.observe(this, {
            changeType = 0
            // Removes the row, then decreases the post's comment counter and shows it, keeping the
            // header in step without a reload.
            mAdapter.removeAt(it)
            mAdapter.notifyDataSetChanged()
            dynamicInfo?.let { info ->
                info.comment = info.comment.minus(1)
            }
            findViewById<TextView>(R.id.tvComment).text = dynamicInfo?.comment.toString()
        })

        viewModel.value.commentAddLiveData.observe(this, {
            changeType = 0
            // A new comment reloads from the first page instead of inserting a row, so its
            // position comes from the server order.
            loadData(true)
            dynamicInfo?.let { info ->
                info.comment = info.comment.plus(1)
            }
            findViewById<TextView>(R.id.tvComment).text = dynamicInfo?.comment.toString()
        })
        viewModel.value.likeLiveData.observe(this, {
            changeType = 0
            // Toggles the post's like the same way as comments, then refreshes both the count and
            // the selected state of the header label.
            dynamicInfo?.apply {
                if (is_like == "0") {
                    is_like = "1"
                    like += 1
                } else {
                    is_like = "0"
                    like -= 1
                }
                findViewById<TextView>(R.id.tvLike).text = like.toString()
                findViewById<TextView>(R.id.tvLike).isSelected = is_like != "0"
            }
        })
    }

    override fun onDestroy() {
        // Posted whenever the post was not deleted, even if nothing changed, carrying the mutated
        // dynamicInfo so the list can redraw row position.
        if (changeType == 0) {
            dynamicInfo?.let { RxBus.post(DynamicEvent(0, it, position)) }
        }
        super.onDestroy()
    }
}
