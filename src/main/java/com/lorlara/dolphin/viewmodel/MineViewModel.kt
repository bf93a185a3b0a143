/*
 * Loads and changes the profile, family, photo, room-code and account data behind the "mine"
 * screens, and hands each result to the UI through the LiveData fields below. Each public method
 * except getProvinceFromAssets makes one request through one of three ApiFactory services
 * (MineApi, LoginApi, UserApi) or the upload helper, runs it through applySchedulers, and on
 * success stores part of the response in a LiveData field. Failures go to handleThrowable. Each
 * subscription is added to disposes so it can be cleared with the ViewModel. Several fields are
 * shared by more than one method, so an observer sees only that one of them finished, not which
 * one.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.utils.ProvinceEntity
import com.lorlara.common.utils.ProvinceListUtil
import com.lorlara.common.utils.ProvinceUIData
import com.lorlara.dolphin.apis.LoginApi
import com.lorlara.dolphin.apis.MineApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.home.Gift
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.entity.mine.Accompany
import com.lorlara.dolphin.entity.mine.AccompanyGrade
import com.lorlara.dolphin.entity.mine.AccompanyUnit
import com.lorlara.dolphin.entity.mine.CapitalDetails
import com.lorlara.dolphin.entity.mine.CodeByUser
import com.lorlara.dolphin.entity.mine.DataPage
import com.lorlara.dolphin.entity.mine.FamilyInfoData
import com.lorlara.dolphin.entity.mine.FamilyRankData
import com.lorlara.dolphin.entity.mine.FamilySetData
import com.lorlara.dolphin.entity.mine.FansData
import com.lorlara.dolphin.entity.mine.Identity
import com.lorlara.dolphin.entity.mine.LevelInfo
import com.lorlara.dolphin.entity.mine.MemberList
import com.lorlara.dolphin.entity.mine.Photo
import com.lorlara.dolphin.entity.mine.SendRecordData
import com.lorlara.dolphin.entity.mine.UserInfo
import com.lorlara.dolphin.entity.room.IsPassword
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import razerdp.basepopup.BasePopupSDK

class MineViewModel : BaseViewModel() {

    /**
     * Set only by the success callback of getProvinceFromAssets, so it stays null until that read
     * finishes. The private setter keeps callers outside this class from replacing it.
     */
    var provinceList: List<ProvinceEntity>? = null
        private set
    /**
     * Built from provinceList in the same callback, so both fields are filled together. Unlike
     * provinceList it is a public var, so callers can also assign it.
     */
    var provinceUIData: ProvinceUIData? = null
    /**
     * Incremented once after each successful getPhotoByUserId and never reset in this class.
     */
    var page: Int = 0
    /**
     * Each field is a separate service instance made by ApiFactory.create from its interface
     * class. The methods choose between api, loginApi and userApi by which interface declares the
     * endpoint.
     */
    private val api = ApiFactory.create(MineApi::class.java)
    private val loginApi = ApiFactory.create(LoginApi::class.java)
    private val userApi = ApiFactory.create(UserApi::class.java)

    /**
     * All these fields are written with value, which LiveData accepts only on the main thread. The
     * schedulers applied before each subscribe must therefore deliver results there.
     */
    val mineInfoLiveData = MutableLiveData<MineInfo>()
    val sendRecordData = MutableLiveData<List<SendRecordData>>()
    val updateUserInfoData = MutableLiveData<Boolean>()
    val codeListByUserData = MutableLiveData<List<CodeByUser>>()
    val giveAwayRoomData = MutableLiveData<Boolean>()
    val levelByUserData = MutableLiveData<LevelInfo>()
    val fansListData = MutableLiveData<List<FansData>>()
    val familyInfoData = MutableLiveData<FamilyInfoData>()
    /**
     * Written only by the error path of getFamilyInfo, and only with false.
     */
    val familyFailData = MutableLiveData<Boolean>()
    val familyMemberData = MutableLiveData<List<MemberList>>()
    val familyCreateData = MutableLiveData<Boolean>()
    /**
     * Shared by nine family actions: leave, join, transfer, updateFamilyInfo, cancelManage,
     * setManage, getOut, setWaterHall and cancelWaterHall. It holds the response's isSuccess, so a
     * request that completes can still post false.
     */
    val familyStateData = MutableLiveData<Boolean>()
    val familyLevelData = MutableLiveData<FamilyRankData>()
    val familySetData = MutableLiveData<FamilySetData>()
    val giftLiveData = MutableLiveData<List<Gift>>()
    val photoLiveData = MutableLiveData<List<Photo>>()
    val memberLiveData = MutableLiveData<List<MemberList>>()
    /**
     * Declared var, so a caller can swap in a new LiveData. Observers attached to the old instance
     * would then get no further values.
     */
    var isPswLiveData = MutableLiveData<IsPassword>()
    var identityLiveData = MutableLiveData<Identity>()
    var getIdentityLiveData = MutableLiveData<Identity>()
    var userInfoLiveData = MutableLiveData<UserInfo>()
    var capitalDetailsPageLiveData = MutableLiveData<DataPage<CapitalDetails>>()
    var saveAccompanyLiveData = MutableLiveData<Accompany>()
    var getAccompanyLiveData = MutableLiveData<Accompany>()
    var accompanyGradeLiveData = MutableLiveData<List<AccompanyGrade>>()
    var accompanyUnitLiveData = MutableLiveData<List<AccompanyUnit>>()
    val uploadAvatarLiveData = MutableLiveData<String>()
    /**
     * Set to 0 by uploadPicture just before the uploaded avatar value is posted.
     */
    val pageLiveData = MutableLiveData<Int>()

    /**
     * Only a successful request starts countdownStart(60). On failure handleThrowable runs and no
     * countdown begins.
     */
    fun sendCode(mobile: String) {
        val disposable = loginApi.sendCode(mobile).compose(applySchedulers())
            .subscribe({
                countdownStart(60)
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * 从assets中读取省份列表
     */
    fun getProvinceFromAssets() {
        // Calls onNext once and never calls onComplete. If getProvinceList throws inside create,
        // RxJava routes the exception to the error Consumer below, which only prints the stack
        // trace and does not call handleThrowable.
        val disposable = Observable.create(ObservableOnSubscribe<List<ProvinceEntity>> {
            it.onNext(ProvinceListUtil.getProvinceList(BasePopupSDK.getApplication()))
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                provinceList = it
                // The !! reads back the value assigned on the line above from a non-null emission.
                // This happens on the main thread, as set by observeOn.
                provinceUIData = ProvinceListUtil.getProvinceUIList(provinceList!!)
            }, Consumer {
                it.printStackTrace()
            })
        disposes.add(disposable)
    }

    /**
     * When userId is left out, null is passed straight to the endpoint. Because of the ?. chain, a
     * missing data object posts null to observers.
     */
    fun mineInfo(userId: String? = null) {
        val disposable = api.userInfo(userId).compose(applySchedulers())
            .subscribe({
                mineInfoLiveData.value = it.data?.user
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * Each field goes through toString(). For a null receiver that returns the text "null", so a
     * null info or null field is sent as that string, not left out.
     */
    fun updateUserInfo(info: MineInfo?) {
        val disposable = api.updateUserInfo(
            info?.avatar.toString(), info?.name.toString(), info?.code_id.toString(),
            info?.sex.toString(), info?.birthday.toString(), info?.sign.toString(),
            info?.city.toString(),
        ).compose(applySchedulers())
            .subscribe({
                // The server's message is shown before the flag is posted, so observers reacting
                // to updateUserInfoData run after the message is queued.
                showMessageLiveData.value = it.message
                updateUserInfoData.value = true
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun uploadPicture(path: String) {
        val disposable = uploadImage(path).compose(applySchedulers())
            .subscribe({
                // Resets pageLiveData first, then posts the uploaded image's data string to
                // uploadAvatarLiveData.
                pageLiveData.value = 0
                uploadAvatarLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getCodeListByUser() {
        val disposable = api.getCodeListByUser().compose(applySchedulers())
            .subscribe({
                // Unlike mineInfo, data is read without ?., so a response with no data throws
                // inside the success callback.
                codeListByUserData.value = it.data.code
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun sendRecord() {
        val disposable = api.sendRecord().compose(applySchedulers())
            .subscribe({
                sendRecordData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * The four parameters go into a body map under keys that match their names. For example, a
     * code_id of "5" is sent as "code_id" to "5".
     */
    fun giveAwayRoomCode(code_id: String, recipient_id: String, code: String, phone: String) {
        val map =
            hashMapOf<String, Any>(
                "code_id" to code_id, "recipient_id" to recipient_id,
                "code" to code, "phone" to phone
            )
        val disposable = api.giveAwayRoomCode(map).compose(applySchedulers())
            .subscribe({
                // Only success is reported. A failed transfer never posts false here;
                // handleThrowable is its only signal.
                giveAwayRoomData.value = true
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getLevelByUser() {
        val disposable = api.getLevelByUser().compose(applySchedulers())
            .subscribe({
                levelByUserData.value = it.data.level
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun fansList() {
        val disposable = api.fansList().compose(applySchedulers())
            .subscribe({
                fansListData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getFamilyMember() {
        val disposable = api.getFamilyMember().compose(applySchedulers())
            .subscribe({
                familyMemberData.value = it.data.member
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * A null familyId is passed through when the id is left out.
     */
    fun getFamilyInfo(familyId: String? = null) {
        val disposable = api.getFamilyInfo(familyId).compose(applySchedulers())
            .subscribe({
                familyInfoData.value = it.data
            }, {
                handleThrowable(it)
                // Posting false after handleThrowable lets a screen waiting on this family tell
                // failure apart from a result still loading.
                familyFailData.value = false
            })
        disposes.add(disposable)
    }

    /**
     * Posts isSuccess, so a completed request the server rejects shows up here as false rather
     * than going through the error path.
     */
    fun familyCreate(name: String, image: String, code: String) {
        val disposable = api.familyCreate(name, image, code).compose(applySchedulers())
            .subscribe({
                familyCreateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * Leaving, joining, transferring and the other familyStateData writers below share one outcome
     * field. A screen should have only one of these requests pending if it must know which one the
     * result belongs to.
     */
    fun getFamilyLeave() {
        val disposable = api.getFamilyLeave().compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getFamilyJoin(family_id: String) {
        val disposable = api.getFamilyJoin(family_id).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getFamilyTransfer(code: String, transfer_id: String) {
        val disposable = api.getFamilyTransfer(code, transfer_id).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun updateFamilyInfo(code: String, name: String, image: String) {
        val disposable = api.updateFamilyInfo(code, name, image).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun cancelManage(code: String) {
        val disposable = api.cancelManage(code).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun setManage(code: String) {
        val disposable = api.setManage(code).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getOut(code: String) {
        val disposable = api.getOut(code).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getFamilyLevelDetail(family_id: String) {
        val disposable = api.getFamilyLevelDetail(family_id).compose(applySchedulers())
            .subscribe({
                familyLevelData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * The window is the first page only: "start" is the string "0" and "limit" is the integer 15,
     * which is why the map is typed Any.
     */
    fun getFamilyWaterGpUid(family_id: String, end_time: String, start_time: String) {
        val map = hashMapOf<String, Any>(
            "family_id" to family_id, "end_time" to end_time,
            "start_time" to start_time, "limit" to 15, "start" to "0"
        )
        val disposable = api.getFamilyWaterGpUid(map).compose(applySchedulers())
            .subscribe({
                familySetData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun setWaterHall(family_id: String) {
        val disposable = api.setWaterHall(family_id).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }
    /**
     * Mirrors setWaterHall and reports through the same familyStateData field.
     */
    fun cancelWaterHall(family_id: String) {
        val disposable = api.cancelWaterHall(family_id).compose(applySchedulers())
            .subscribe({
                familyStateData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun getGiftByUserId(userId: String) {
        val disposable = api.getGiftByUserId(userId).compose(applySchedulers())
            .subscribe({
                // The gift list is taken from data?.user, so a missing data object posts null.
                giftLiveData.value = it.data?.user
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * Always asks for 10 photos starting at "0", with the limit written as a string. page is
     * advanced only after a successful response has been posted.
     */
    fun getPhotoByUserId(userId: String) {
        val map = mapOf(
            "start" to "0",
            "limit" to 10.toString(),
            "user_id" to userId
        )
        val disposable = api.getPhotoByUserId(map).compose(applySchedulers())
            .subscribe({
                photoLiveData.value = it.data?.photo
                page++
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * The id is wrapped in a one-entry map. Success is reported through updateUserInfoData, the
     * same field used by the profile and photo updates.
     */
    fun delPhotoByPk(id: String) {
        val map = mapOf(
            "id" to id
        )
        val disposable = api.delPhotoByPk(map).compose(applySchedulers())
            .subscribe({
                updateUserInfoData.value = true
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun updatePhoto(images: List<String>) {
        // Sends the whole list through the list overload of updateUserInfo. updateBg below uses
        // updateBjImage.
        val disposable = api.updateUserInfo(images).compose(applySchedulers())
            .subscribe({
                updateUserInfoData.value = true
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * Sends one image value to updateBjImage and reports success through the shared
     * updateUserInfoData flag.
     */
    fun updateBg(images: String) {
        val disposable = api.updateBjImage(images).compose(applySchedulers())
            .subscribe({
                updateUserInfoData.value = true
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * Takes an explicit family id and posts to memberLiveData, while getFamilyMember takes no id
     * and posts to familyMemberData.
     */
    fun familyMembers(familyId: String) {
        val disposable = api.familyMember(familyId).compose(applySchedulers())
            .subscribe({
                memberLiveData.value = it.data?.member
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun isPassword(wy_room_id: String) {
        val disposable = userApi.isPassword(wy_room_id).compose(applySchedulers())
            .subscribe({
                // Copies the requested room id onto the response before posting, so observers know
                // which room the answer is for. When data is null nothing is copied and null is
                // posted.
                it.data?.wy_room_id = wy_room_id
                isPswLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }
    /**
     * Writes getIdentityLiveData, not identityLiveData.
     */
    fun getAccountCertification() {
        val disposable = api.getAccountCertification().compose(applySchedulers())
            .subscribe({
                getIdentityLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }
    /**
     * Goes through userApi and posts a UserInfo, while mineInfo uses MineApi and posts a MineInfo.
     */
    fun getUserInfo() {
        val disposable = userApi.getUserInfo().compose(applySchedulers())
            .subscribe({
                userInfoLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * configLiveData is not declared in this class. The value comes from userApi.getConfig.
     */
    fun getConfig() {
        val disposable = userApi.getConfig().compose(applySchedulers())
            .subscribe({
                configLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

}
