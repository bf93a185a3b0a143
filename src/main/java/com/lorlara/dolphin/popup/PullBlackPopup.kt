/*
 * Blacklists a user in a room: updateData stores the room id and uid, and submit sends them with
 * the typed reason to addBlacklist on the io scheduler, handling the result on the main thread.
 * Success dismisses; the error callback is empty, so a failure leaves the popup open.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.R
import com.lorlara.dolphin.apis.UserApi
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import razerdp.basepopup.BasePopupWindow

class PullBlackPopup(context: Context) : BasePopupWindow(context) {
    fun onCreateContentView(): View = createPopupById(R.layout.popup_pull_black)

    private val api = ApiFactory.create(UserApi::class.java)

    override fun onViewCreated(contentView: View) {
        val etReason: EditText = findViewById<EditText>(R.id.etReason)
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // An empty reason sends nothing, though whitespace-only text still passes this check.
            if (etReason.text.toString().isNotEmpty()){
                // If updateData was never called, toString turns the null ids into the text
                // "null".
                subscribe = api.addBlacklist(popRoomId.toString(), popUid.toString(), etReason.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismiss()
                    },{

                    })
            }

        }
    }


    private var subscribe : Disposable? = null
    private var popRoomId : String? = null
    private var popUid : String? = null
    fun updateData(wy_room_id:String,uid:String){
        popRoomId = wy_room_id
        popUid = uid
    }

    /**
     * Disposing after super.dismiss drops a reply still in flight, so closing the popup cancels
     * its success callback.
     */
    override fun dismiss() {
        super.dismiss()
        subscribe?.dispose()
    }
    init {
        setContentView(onCreateContentView())
    }
}
