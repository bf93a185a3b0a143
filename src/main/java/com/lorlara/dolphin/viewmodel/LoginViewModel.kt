/*
 * Handles sign-in, registration, password reset, verification codes, HTML text, avatar upload and
 * profile saving by calling LoginApi and publishing each outcome through LiveData fields; every
 * subscription is added to disposes. Password login and third-party login both pass through
 * loginTransformer, which stores the returned user, signs into NIM with that user's id and token,
 * and then enters two chatrooms read back from the stored user. If any of those steps fails, the
 * stored user is cleared again. An avatar upload leaves its result in uploadAvatarLiveData, and
 * setUserInfo reads that value, so an upload has to finish before a profile save can send
 * anything.
 */
package com.lorlara.dolphin.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.Application
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.bus.RxBus
import com.lorlara.common.extension.clearUserInfo
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.saveUserInfo
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.network.base.BaseResponse
import com.lorlara.common.network.base.Response
import com.lorlara.common.utils.ThirdLoginEvent
import com.lorlara.dolphin.R
import com.lorlara.dolphin.apis.LoginApi
import com.lorlara.dolphin.entity.home.Login
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

class LoginViewModel : BaseViewModel() {

    private val api = ApiFactory.create(LoginApi::class.java)

    val loginSuccessLiveData = MutableLiveData<Boolean>()
    val registerSuccessLiveData = MutableLiveData<Boolean>()
    val resetSuccessLiveData = MutableLiveData<Boolean>()
    val htmlLiveData = MutableLiveData<String>()
    val uploadAvatarLiveData = MutableLiveData<String>()
    val pageLiveData = MutableLiveData<Int>()
    /**
     * Carries the whole BaseResponse rather than a flag, so observers can read the server's
     * message and status themselves.
     */
    val setUserInfoLiveData = MutableLiveData<BaseResponse>()


    fun login(mobile: String, password: String) {
        val disposable = api.login(mobile, password)
            .compose(loginTransformer())
            .subscribe({
                showMessageLiveData.value = Application.instance.getString(R.string.login_success)
                loginSuccessLiveData.value = true
            }, {
                // loginTransformer saves the user before it checks the NIM fields and signs in, so
                // a failure after that point would leave a half-signed-in user stored; clearing it
                // here undoes that.
                Application.instance.clearUserInfo()
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun register(mobile: String, password: String, code: String) {
        // LoginApi takes the code first, so the arguments are reordered relative to this method's
        // parameters.
        val disposable = api.register(code, mobile, password)
            .compose(applySchedulers())
            .subscribe({
                showMessageLiveData.value = it.message
                registerSuccessLiveData.value = true
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun resetPassword(mobile: String, password: String, code: String) {
        val disposable = api.resetPassword(code, mobile, password)
            .compose(applySchedulers())
            .subscribe({
                showMessageLiveData.value = it.message
                resetSuccessLiveData.value = true
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun sendCode(mobile: String) {
        val disposable = api.sendCode(mobile)
            .compose(applySchedulers())
            .subscribe({
                // The countdown starts with 60 only after the server accepts the request, so a
                // failed send starts no countdown.
                countdownStart(60)
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    fun getHtml(type: String) {
        val disposable = api.getHtml(type)
            .compose(applySchedulers())
            .subscribe({ htmlLiveData.value = it.data }, { it.printStackTrace() })
        disposes.add(disposable)
    }

    /**
     * Both overloads publish the same way; the returned data string is kept in
     * uploadAvatarLiveData, which setUserInfo later sends as the avatar.
     */
    fun uploadPicture(context: Context, resId: Int) {
        val disposable = uploadRes(context, resId)
            .compose(applySchedulers())
            .subscribe({
                pageLiveData.value = 0
                uploadAvatarLiveData.value = it.data
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    fun uploadPicture(path: String) {
        val disposable = uploadImage(path)
            .compose(applySchedulers())
            .subscribe({
                pageLiveData.value = 0
                uploadAvatarLiveData.value = it.data
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    fun setUserInfo(birthday: String, name: String, sex: Int) {
        // While no upload has succeeded, uploadAvatarLiveData is null and the call returns without
        // sending anything or posting anything.
        uploadAvatarLiveData.value?.let {
            val disposable = api.setUserInfo(it, birthday, name, sex)
                .compose(applySchedulers())
                .subscribe({
                    setUserInfoLiveData.value = it
                }, { handleThrowable(it) })
            disposes.add(disposable)
        }
    }

    fun subscribeThirdLogin() {
        // A null or unsuccessful event throws inside flatMap, which ends the stream with an error;
        // the error path then runs and no later ThirdLoginEvent is handled by this subscription.
        // The event is posted on the main thread, so the sign-in request is moved off it.
        val disposable = RxBus.toObservable(ThirdLoginEvent::class.java).observeOn(Schedulers.io()).flatMap {
            if (it == null || !it.success) {
                throw NullPointerException()
            } else {
                api.weChatLogin(it.code)
            }
        }.compose(loginTransformer()).subscribe({
            showMessageLiveData.value = Application.instance.getString(R.string.login_success)
            loginSuccessLiveData.value = true
            }, {
            Application.instance.clearUserInfo()
            handleThrowable(it)
        })
        disposes.add(disposable)
    }

    // Saves the user, logs into NIM with the returned account and enters the user's chatrooms
    private fun loginTransformer(): ObservableTransformer<Response<Login>, Any> {
        return ObservableTransformer {
            // A response with no data makes this mapper yield null, which RxJava turns into an
            // error, so the caller's error path runs and clears the user.
            it.flatMap { response ->
                response.data?.let { login ->
                    Application.instance.saveUserInfo(login)
                    // Both id and token must be non-blank; a missing or whitespace-only value
                    // fails here and the NIM login is never attempted.
                    if (login.user?.id.isNullOrBlank() || login.user?.token.isNullOrBlank()) {
                        throw IllegalStateException(Application.instance.getString(R.string.IM_params_missing))
                    } else {
                        NimHelper.login(LoginInfo(login.user?.id, login.user?.token))
                    }
                }
            }.map {
                // The NIM login result is discarded and the chatroom service is emitted instead,
                // which the subscribers in this class do not read.
                val roomService = NIMClient.getService(ChatRoomService::class.java)
                Application.instance.getUserInfo()?.apply {
                    // Both rooms are entered without waiting on or checking the results, so a
                    // failed room entry does not fail the login.
                    roomService.enterChatRoom(EnterChatRoomData(index_chatroom))
                    roomService.enterChatRoom(EnterChatRoomData(gift_chatroom))
                }
                roomService
            }.compose(applySchedulers())
        }
    }
}
