/*
 * Sends the text typed into etReason as the user's hobby. Back only dismisses. Confirm runs the
 * update on the io scheduler and, on success back on the main thread, calls confirm and dismisses.
 * The request's Disposable is kept in subscribe so dismiss can cancel a pending call; a failure
 * leaves the popup open.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.R
import com.lorlara.dolphin.apis.MineApi
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import razerdp.basepopup.BasePopupWindow

class HobbyPopup(context: Context, val confirm: () -> Unit) : BasePopupWindow(context) {
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_hobby)
    }


    private val api: MineApi = ApiFactory.create(MineApi::class.java)

    private var popRoomId: String? = null
    private var popUid: String? = null
    private var subscribe: Disposable? = null

    override fun onViewCreated(contentView: View) {
        val etReason = findViewById<EditText>(R.id.etReason)
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            subscribe = api.updateUserInfoHobby(etReason.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    confirm.invoke()
                    dismiss()
                }, {

                })
        }
    }

    /**
     * Disposing here means that closing the popup while a request is pending drops its result, so
     * confirm is not called afterward.
     */
    override fun dismiss() {
        super.dismiss()
        subscribe?.dispose()
    }
    init {
        setContentView(onCreateContentView())
    }
}
