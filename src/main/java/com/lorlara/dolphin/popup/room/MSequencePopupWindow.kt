/*
 * Shows a room's queue in a popup list and sends the queue actions the user picks. mikeList must
 * run first: it stores the room id, user id and role that the click handlers read. It then fetches
 * the queue, sets the tvForWheat label and enabled state from the role and is_apply, fills the
 * adapter, and shows tvCancel only while current_queue is present. Roles below 3 get mikeIsApply
 * on the button and mikeUp on row taps, while other roles get mikeAdd. Each action dismisses the
 * popup on success, and dismiss disposes the stored subscription.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.apis.RoomApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.room.Users
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import razerdp.basepopup.BasePopupWindow

class MSequencePopupWindow(context: Context, val onClick:(Int) -> Unit) : BasePopupWindow(context) {

    private val api: UserApi = ApiFactory.create(UserApi::class.java)
    private val roomApi: RoomApi = ApiFactory.create(RoomApi::class.java)
    private var mAdapter: BaseQuickAdapter<Users, BaseViewHolder>? = null
    var tvForWheat: TextView? = null
    var tvCancel: TextView? = null
    /**
     * Set by mikeList. While it is null, mikeAdd, mikeIsApply and mikeUp send nothing, and
     * mikeDelete also needs uID.
     */
    var roomWyID: String? = null
    var uID: String? = null
    /**
     * The click handlers read this with !!, so a tap before mikeList has stored a role throws.
     */
    var mRole: Int? = null

    /**
     * Every request overwrites this field, so dismiss disposes only the most recently started one.
     */
    private var subscribe: Disposable? = null

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_m_sequence)
    }

    override fun onViewCreated(contentView: View) {
        mAdapter = object : BaseQuickAdapter<Users, BaseViewHolder>(R.layout.item_mike) {
            override fun convert(helper: BaseViewHolder, item: Users) {
                // The number shown is the holder's layout position in the list, not a field of the
                // user.
                helper.setText(R.id.tvNo,
                    helper.layoutPosition.toString())
                    .setText(R.id.tvName, item.name)
                val avatarView = helper.getView<ImageView>(R.id.tvAvatar)
                avatarView.loadCircleImage(item.avatar.toString())
                helper.getView<LevelView>(R.id.tvDengJi).setLevel(item.wealth?.level.toString(), item.wealth?.image)
                helper.getView<LevelView>(R.id.tvCharmLevel).setLevel(item.charm?.level.toString(), item.charm?.image)
                helper.setText(R.id.tvAge, item.age)
                // isSelected is true only when sex equals "1". Any other value or null clears it,
                // which matters because recycled rows would otherwise keep the previous user's
                // state.
                helper.getView<TextView>(R.id.tvAge).isSelected = item.sex == "1"
            }
        }.apply {
            setOnItemClickListener { _, _, position ->
                //点击邀请用户上麦
                if (mRole!! < 3) {
                    // Invites the tapped row's user by id. Roles 3 and above get no action from a
                    // row tap.
                    mikeUp(data[position].id.toString())
                }
            }
        }
        tvForWheat = findViewById(R.id.tvForWheat)
        tvCancel = findViewById(R.id.tvCancel)
        findViewById<RecyclerView>(R.id.rvMaiXu).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        tvForWheat?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Uses the same role threshold as row taps: below 3 calls mikeIsApply, and
                // anything else calls mikeAdd.
                if (mRole!! < 3) {
                    mikeIsApply()
                } else {
                    mikeAdd()
                }
            }
        })
        tvCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mikeDelete()
            }
        })
    }

    fun mikeList(wyRoomID: String, uid: String, role: Int) {
        roomWyID = wyRoomID
        uID = uid
        mRole = role
        subscribe = api.mikeList(wyRoomID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.data?.let { mikeList ->
                    if (role < 3) {
                        if (mikeList.is_apply == "2") {
                            tvForWheat?.text = context.getString(R.string.ban_mai_xu)
                        } else {
                            tvForWheat?.text = context.getString(R.string.no_mai_xu)
                        }
                    } else {
                        if (mikeList.is_apply == "2") {
                            tvForWheat?.text = context.getString(R.string.no_mai_xu)
                            tvForWheat?.isClickable = false
                            tvForWheat?.isEnabled = false
                        } else {
                            tvForWheat?.text = context.getString(R.string.apply_for_wheat)
                            tvForWheat?.isClickable = true
                            tvForWheat?.isEnabled = true
                        }
                    }
                    // A null users list leaves the previous rows in place. Otherwise
                    // setNewInstance replaces them.
                    mikeList.users?.let { mAdapter?.setNewInstance(it) }

                    // Together with the null check below, this shows tvCancel when current_queue
                    // is non-null and hides it when it is null.
                    mikeList.current_queue?.let {
                        tvCancel?.visibility = View.VISIBLE
                    }
                    if (mikeList.current_queue == null) {
                        tvCancel?.visibility = View.GONE
                    }
                }
            }) {

            }
    }

    /**
     * Sends the stored room id, or nothing at all if mikeList has not set it.
     */
    fun mikeAdd() {
        subscribe = roomWyID?.let {
            api.mikeAdd(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismiss()
                }) {

                }
        }
    }

    fun mikeDelete() {
        // Needs both the room id and the user id. If either is null, nothing is sent and subscribe
        // becomes null.
        subscribe = roomWyID?.let { id ->
            uID?.let {
                api.mikeDelete(id, it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismiss()
                    }) {

                    }
            }
        }
    }

    fun mikeIsApply() {
        subscribe = roomWyID?.let {
            api.mikeIsApply(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismiss()
                }) {

                }
        }
    }

    fun mikeUp(uid: String) {
        subscribe = roomWyID?.let {
            roomApi.mikeUp(it, "", uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismiss()
                }) {

                }
        }
    }

    override fun dismiss() {
        // The popup closes first, then the pending request is disposed, so its success handler can
        // no longer call dismiss again.
        super.dismiss()
        subscribe?.dispose()
    }

    /**
     * This block is placed after the property declarations because Kotlin runs initializers in
     * order. Fields assigned while the content view is set up are therefore not reset afterwards
     * by their declared initial values.
     */
    init {
        setContentView(onCreateContentView())
    }
}
