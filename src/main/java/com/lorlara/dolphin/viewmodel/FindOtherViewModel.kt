/*
 * A view model that sends requests through one FindApi instance and publishes each result into its
 * own MutableLiveData for the UI to observe. Each request method builds a parameter map, calls the
 * api, applies applySchedulers(), writes the success payload into one LiveData field, and passes
 * errors to handleThrowable. It then adds the Disposable to the inherited disposes collection. The
 * methods share only the api and the LiveData fields, so they can be called in any order, and a
 * later response of the same kind overwrites the earlier value. Several week-based calls take a
 * type flag: 0 selects the current time and any other value selects one week earlier.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.TimeUtils
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.apis.FindApi
import com.lorlara.dolphin.entity.find.AmountInfo
import com.lorlara.dolphin.entity.find.MapResult
import com.lorlara.dolphin.entity.find.MatchResult
import com.lorlara.dolphin.entity.find.NearbyInfo
import com.lorlara.dolphin.entity.find.PredictionResult
import com.lorlara.dolphin.entity.find.PrettyResult
import com.lorlara.dolphin.entity.find.RankInfo
import com.lorlara.dolphin.entity.find.RecommendIndex
import com.lorlara.dolphin.entity.find.RecommendRecord
import com.lorlara.dolphin.entity.find.SignResult
import com.lorlara.dolphin.entity.find.WeekBeautiful
import com.lorlara.dolphin.entity.find.WeekGiftResult
import com.lorlara.dolphin.entity.find.WeekRankResult
import com.lorlara.dolphin.entity.find.WeekStar
import com.lorlara.dolphin.entity.home.GiftTop
import com.lorlara.dolphin.entity.home.UserInfo

import io.reactivex.rxjava3.disposables.Disposable

class FindOtherViewModel : BaseViewModel() {

    /**
     * Created once per view model instance and shared by every request method below.
     */
    private val api = ApiFactory.create(FindApi::class.java)

    /**
     * 签到信息
     */
    val signLiveData = MutableLiveData<SignResult>()

    /**
     * 签到状态改变
     */
    val signChangeLiveData = MutableLiveData<Any>()

    val matchLiveData = MutableLiveData<List<UserInfo>>()

    val weekRankLiveData = MutableLiveData<List<RankInfo>>()

    val weekRankTycoonLiveData = MutableLiveData<List<RankInfo>>()

    val weekGiftLiveData = MutableLiveData<WeekGiftResult>()

    val weekStarLiveData = MutableLiveData<List<WeekStar>>()

    val listLiveData = MutableLiveData<List<NearbyInfo>>()

    val followLiveData = MutableLiveData<Int>()

    val prettyLiveData = MutableLiveData<PrettyResult>()

    val recommendLiveData = MutableLiveData<RecommendIndex>()

    val applyLiveData = MutableLiveData<Any>()

    val recordLiveData = MutableLiveData<List<RecommendRecord>>()

    val myRecordLiveData = MutableLiveData<List<RecommendRecord>>()

    val amountLiveData = MutableLiveData<List<AmountInfo>>()

    val giftLiveData = MutableLiveData<List<GiftTop>>()

    val predictionLiveData = MutableLiveData<PredictionResult>()

    var beautifulCodeLiveData = MutableLiveData<WeekBeautiful>()

    /**
     * Sends an empty map, so the request carries no parameters of its own.
     */
    fun sign() {
        val disposable = api.sign(HashMap())
            .compose(applySchedulers())
            .subscribe(
                {
                    signChangeLiveData.value = it
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }


    /**
     * 获取某月签到信息
     */
    fun getSignMonthList(year: Int, month: Int) {
        // Year and month are joined without zero padding, so month 3 is sent as "<year>-3" rather
        // than "<year>-03".
        val map = hashMapOf("month" to "$year-$month")
        val disposable = api.getSignMonthList(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // The requested year and month are stamped onto the result so observers know
                    // which month it describes. If data is null, these writes are skipped and
                    // signLiveData is set to null.
                    it.data?.curYear = year
                    it.data?.curMonth = month
                    signLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }


    /**
     * Distance and limit are fixed string values, and the caller's coordinates are added to the
     * same map before sending.
     */
    fun nearby(lon: String, lat: String) {
        val map = hashMapOf(
            "km" to "4000",
            "limit" to "1000"
        )
        map["lon"] = lon
        map["lat"] = lat
        val disposable = api.nearby(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // If data or its near list is null, nothing is posted, and observers keep the
                    // previous list.
                    val data = it.data ?: return@subscribe
                    data.near?.let { near ->
                        listLiveData.value = near
                    }
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    fun fateMatch() {
        // The limit is sent as the string "10", matching the String-valued map the other string
        // parameters use.
        val map = hashMapOf("limit" to 10.toString())
        val disposable = api.fateMatch(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    val data = it.data ?: return@subscribe
                    data.list?.let { list ->
                        matchLiveData.value = list
                    }
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }


    fun getWeekStarRank(type: Int = 0) {
        val now = System.currentTimeMillis()
        // With type 0 the current time is used. Otherwise the code subtracts 7*24*3600*1000 =
        // 604,800,000 ms, which still fits in Int before being widened against the Long from
        // currentTimeMillis().
        val time = if (type == 0) {
            now
        } else {
            now - 7 * 24 * 3600 * 1000
        }
        // Dividing by 1000 converts milliseconds to seconds. Here the map holds a Long value,
        // whereas weekStarGift, weekStarPrice and getBeautifulCode send the same seconds as a
        // String.
        val map = hashMapOf("time" to time / 1000)
        val disposable = api.getWeekStarRank(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    val data = it.data ?: return@subscribe
                    data.rank?.let { rank ->
                        weekRankLiveData.value = rank
                    }
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * Computes time exactly as getWeekStarRank does but calls a different endpoint and publishes
     * to weekRankTycoonLiveData.
     */
    fun getWeekStarRankTycoon(type: Int = 0) {
        val now = System.currentTimeMillis()
        val time = if (type == 0) {
            now
        } else {
            now - 7 * 24 * 3600 * 1000
        }
        val map = hashMapOf("time" to time / 1000)
        val disposable = api.getWeekStarRankTycoon(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // A null data or rank leaves weekRankTycoonLiveData unchanged.
                    val data = it.data ?: return@subscribe
                    data.rank?.let { rank ->
                        weekRankTycoonLiveData.value = rank
                    }
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    fun weekStarGift(type: Int = 0) {
        val now = System.currentTimeMillis()
        val time = if (type == 0) {
            now
        } else {
            now - 7 * 24 * 3600 * 1000
        }
        val map = hashMapOf("time" to "${time / 1000}")
        val disposable = api.weekStarGift(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // Posts data even when it is null, unlike the rank methods, which skip null.
                    weekGiftLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * ranking is forwarded unchanged alongside the week's time in seconds.
     */
    fun weekStarPrice(type: Int = 0, ranking: String) {
        val now = System.currentTimeMillis()
        val time = if (type == 0) {
            now
        } else {
            now - 7 * 24 * 3600 * 1000
        }
        val map = hashMapOf("time" to "${time / 1000}", "ranking" to ranking)
        val disposable = api.weekStarPrice(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // A null data skips the update, so weekStarLiveData is never set to null by
                    // this call.
                    val data = it.data ?: return@subscribe
                    weekStarLiveData.value = data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    fun getBeautifulCode(type: Int = 0) {
        val now = System.currentTimeMillis()
        val time = if (type == 0) {
            now
        } else {
            now - 7 * 24 * 3600 * 1000
        }
        val map = hashMapOf("time" to "${time / 1000}")
        val disposable = api.getBeautifulCode(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // Posts data as is, null included.
                    beautifulCodeLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }


    /**
     * The response body is ignored. Only the caller-supplied position is posted, so the UI can
     * find which row the follow applied to.
     */
    fun follow(followId: String, position: Int) {
        val map = hashMapOf("follow_id" to followId)
        val disposable = api.follow(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // Runs only on success, so a failed follow never emits the position.
                    followLiveData.value = position
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    fun getRecommend() {
        val disposable = api.getRecommend(HashMap())
            .compose(applySchedulers())
            .subscribe(
                {
                    recommendLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    fun recommendRecord(startTime: Long, endTime: Long) {
        // Both bounds are sent as Long values, in whatever unit the caller supplies.
        val map = hashMapOf("start_time" to startTime, "end_time" to endTime)
        val disposable = api.recommendRecord(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    recordLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    fun getOwnRecommendRecord() {
        val disposable = api.getOwnRecommendRecord(HashMap())
            .compose(applySchedulers())
            .subscribe(
                {
                    myRecordLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * Sends the same start and end keys as recommendRecord but to the add endpoint, and posts the
     * response data to applyLiveData.
     */
    fun addRecommend(startTime: Long, endTime: Long) {
        val map = hashMapOf("start_time" to startTime, "end_time" to endTime)
        val disposable = api.addRecommend(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    applyLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }


    fun roomFundsRecord(refresh: Boolean) {
        // Always queries today's date, formatted with the pattern yyyy-MM-dd, regardless of the
        // refresh argument.
        val date = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")
        val map = hashMapOf("date" to date)
        val disposable = api.roomFundsRecord(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    amountLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * The date string is sent unchanged, so the caller must supply the format the server expects.
     */
    fun roomGiftRecord(date: String) {
        val map = hashMapOf("date" to date)
        val disposable = api.roomGiftRecord(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    giftLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * Takes no parameters and posts the response data, even if null, to predictionLiveData.
     */
    fun roomRating() {
        val disposable = api.roomRating(HashMap())
            .compose(applySchedulers())
            .subscribe(
                {
                    predictionLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }


    fun getPretty(type: Int) {
        val map = HashMap<String, String>()
        // With type 0 the map stays empty. Any other value adds type=previous to request the
        // earlier result.
        if (type != 0) {
            map["type"] = "previous"
        }
        val disposable = api.getPretty(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    prettyLiveData.value = it.data
                }, {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }
}
