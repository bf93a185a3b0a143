/*
 * Fetches user, companion, certification, config and fund data through two Retrofit-style APIs
 * built by ApiFactory and publishes each result into its own LiveData for the UI to observe. Every
 * method follows the same path: call the API, apply the base class's applySchedulers transformer,
 * subscribe, write response.data into the matching LiveData, and send failures to handleThrowable.
 * Each subscription is added to the inherited disposes container. LiveData keeps only the latest
 * value, so if calls overlap, the last response to arrive wins.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.AccompanyApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.mine.Accompany
import com.lorlara.dolphin.entity.mine.AccompanyGrade
import com.lorlara.dolphin.entity.mine.AccompanyUnit
import com.lorlara.dolphin.entity.mine.CapitalDetails
import com.lorlara.dolphin.entity.mine.DataPage
import com.lorlara.dolphin.entity.mine.Identity
import com.lorlara.dolphin.entity.mine.UserInfo

import io.reactivex.rxjava3.functions.Consumer

class AccompanyViewModel : BaseViewModel() {
    /**
     * Companion and certification endpoints go through api, while user-profile and config
     * endpoints go through userApi.
     */
    private val api = ApiFactory.create(AccompanyApi::class.java)
    private val userApi = ApiFactory.create(UserApi::class.java)

    /**
     *获取用户信息
     */
    var userInfoLiveData: MutableLiveData<UserInfo> = MutableLiveData()

    /**
     *获取陪玩
     */
    var getAccompanyLiveData: MutableLiveData<Accompany> = MutableLiveData()

    /**
     * 更新头像
     */
    val uploadAvatarLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * 获取陪玩认证等级
     */
    var accompanyGradeLiveData: MutableLiveData<List<AccompanyGrade>> = MutableLiveData()

    /**
     * 获取陪玩认证玩法
     */
    var accompanyUnitLiveData: MutableLiveData<List<AccompanyUnit>> = MutableLiveData()
    /**
     * 添加陪玩认证
     */
    var saveAccompanyLiveData:MutableLiveData<Accompany> = MutableLiveData()


    /**
     * 资金明细分页
     */
    var capitalDetailsPageLiveData: MutableLiveData<DataPage<CapitalDetails>> = MutableLiveData()

    /**
     * 用户账户认证
     */
    var  identityLiveData:MutableLiveData<Identity> = MutableLiveData()

    /**
     * 获取用户账户认证信息
     */
    var  getIdentityLiveData:MutableLiveData<Identity> = MutableLiveData()

    /**
     * Only a successful response updates userInfoLiveData; on error the old value stays and
     * handleThrowable receives the exception.
     */
    fun getUserInfo() {
        val disposable = userApi.getUserInfo()
                .compose(applySchedulers())
                .subscribe(Consumer { response -> userInfoLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }

     /**
      * Loads the companion certification with the given id into getAccompanyLiveData, which is
      * separate from saveAccompanyLiveData so loading and saving results are never confused.
      */
     fun getOrderCertification(id:Int) {
        val disposable = api.getOrderCertification(id)
                .compose(applySchedulers())
                .subscribe(Consumer { response -> getAccompanyLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }

    /**
     * Publishes to configLiveData, an inherited field.
     */
    fun getConfig() {
        val disposable = userApi.getConfig()
                .compose(applySchedulers())
                .subscribe(Consumer { response -> configLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }
    /**
     * Makes the same getConfig request as getConfig() but writes to configOrderLiveData, so
     * observers of one field are not triggered by the other.
     */
    fun getConfigOrder() {
        val disposable = userApi.getConfig()
                .compose(applySchedulers())
                .subscribe(Consumer { response -> configOrderLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }

     /**
      * Uses the inherited uploadImage rather than either API here; response.data is the String
      * published to uploadAvatarLiveData.
      */
     fun uploadPicture(path: String) {
        val disposable = uploadImage(path)
                .compose(applySchedulers())
                .subscribe(Consumer { response -> uploadAvatarLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }

    /**
     * Grades for one goodsId replace the whole list, so switching goods never merges old and new
     * entries.
     */
    fun getGoodsSpecs(goodsId: Int) {
        val disposable = api.getGoodsSpecs(goodsId)
                .compose(applySchedulers())
                .subscribe(Consumer { response -> accompanyGradeLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }

    /**
     * Writes the profits list for goodsId into accompanyUnitLiveData, replacing any earlier list.
     */
    fun getGoodsProfits(goodsId: Int) {
        val disposable = api.getGoodsProfits(goodsId)
                .compose(applySchedulers())
                .subscribe(Consumer { response -> accompanyUnitLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }
    /**
     * The six arguments are passed to the API positionally in the same order, so reordering
     * parameters here would send the wrong values without any error.
     */
    fun saveOrderCertification(goodsId: Int, specsId: Int, profitsId: Int, amount: Int, brief: String, qualifications: String) {
        val disposable = api.saveOrderCertification(goodsId, specsId, profitsId,amount,brief,qualifications)
                .compose(applySchedulers())
                .subscribe(Consumer { response -> saveAccompanyLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }
    /**
     * With the defaults, getFundingDetails() asks for changeType 0, no relationId, page 1 and 100
     * rows. Each call replaces the LiveData value, so loading page 2 replaces page 1 rather than
     * appending to it.
     */
    fun getFundingDetails(changeType: Int = 0, relationId: String? = null, page: Int = 1, pageSize: Int = 100) {
        val disposable = api.getFundingDetails(changeType, relationId, page, pageSize)
                .compose(applySchedulers())
                .subscribe(Consumer { response -> capitalDetailsPageLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }
    /**
     * Sends the identity fields and three picture arguments in the given order; the Identity
     * result is published to identityLiveData.
     */
    fun saveAccountCertification(auth_mode:String,idnum:String,truename:String,idpic1:String,idpic2:String,idpic3:String) {
        val disposable = api.saveAccountCertification(auth_mode,idnum,truename,idpic1,idpic2,idpic3)
                .compose(applySchedulers())
                .subscribe(Consumer { response -> identityLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }
    /**
     * Reads stored certification into getIdentityLiveData, kept apart from identityLiveData so
     * observers of a save do not fire on a plain read.
     */
    fun getAccountCertification() {
        val disposable = api.getAccountCertification()
                .compose(applySchedulers())
                .subscribe(Consumer { response -> getIdentityLiveData.value = response.data },
                        Consumer { e -> handleThrowable(e) })
        disposes.add(disposable)
    }
}
