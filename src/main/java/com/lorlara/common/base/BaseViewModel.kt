/*
 * ViewModel base that holds shared LiveData for a countdown, for messages and for config, plus a
 * CompositeDisposable that subclasses add their subscriptions to. The upload methods build cold
 * Observables that compress or encode images and then call the upload API. Nothing runs until a
 * caller subscribes, usually after composing applySchedulers. onCleared cancels the timer and
 * disposes the subscriptions.
 */
package com.lorlara.common.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import androidx.annotation.DrawableRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorlara.common.network.HttpException
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.Config
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import top.zibin.luban.Luban

open class BaseViewModel : ViewModel() {

    protected val disposes = CompositeDisposable()

    val countdownLiveData = MutableLiveData<Int>()

    val showMessageLiveData = MutableLiveData<String>()

    override fun onCleared() {
        timer?.cancel()
        if (disposes.size() > 0 && !disposes.isDisposed) {
            disposes.dispose()
        }
    }

    private var timer: CountDownTimer? = null
    /**
     * Any earlier timer is cancelled first, so an old countdown stops posting. Each tick posts
     * whole seconds by truncating division, e.g. 59,400 ms left posts 59. When the timer finishes
     * it posts -1 as the end marker.
     */
    fun countdownStart(second: Int) {
        timer?.cancel()
        timer = object : CountDownTimer((second * 1000).toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                countdownLiveData.postValue((millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                countdownLiveData.postValue(-1)
            }
        }
        timer?.start()
    }

    val configLiveData = MutableLiveData<Config>()

    val configOrderLiveData = MutableLiveData<Config>()

    fun uploadImage(path: String): Observable<Response<String>> {
        return Observable.just(path)
            .map {
                // Compresses into the external cache directory, falling back to the internal cache
                // when that is null. ignoreBy(500) is Luban's size threshold under which a file is
                // not compressed.
                Luban.with(Application.instance)
                    .ignoreBy(500)
                    .setTargetDir((Application.instance.externalCacheDir?.path
                        ?: Application.instance.cacheDir.path))
                    .load(it)
                    .get()
            }
            .map {
                // An empty result fails the stream with NullPointerException, which reaches the
                // subscriber's onError. Otherwise only the first file is used.
                if (it.isNullOrEmpty()) {
                    throw NullPointerException("压缩图片失败")
                } else {
                    it[0]
                }
            }
            .flatMap {
                // The part's filename is the original path, while its body is the compressed file.
                val body = MultipartBody.Part.createFormData(
                    "file",
                    path,
                    it.asRequestBody("image/*".toMediaType())
                )
                ApiFactory.create(BaseApi::class.java).uploadPicture(body)
            }
    }

    fun uploadImages(images: List<String>): Observable<Response<List<String>>> {
        return Observable.just(images)
            .map {
                // Unlike uploadImage, no target directory or threshold is set, and the whole list
                // is compressed in one call.
                Luban.with(Application.instance)
                    .load(images)
                    .get()
            }
            .map {
                if (it.isNullOrEmpty()) {
                    throw NullPointerException("压缩图片失败")
                } else {
                    it
                }
            }
            .flatMap {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                // Each file becomes its own form part, named by its list index: three images give
                // file0, file1 and file2.
                it.forEachIndexed { index, file ->
                    body.addPart(
                        MultipartBody.Part.createFormData(
                            "file$index",
                            file.path,
                            file.asRequestBody("image/*".toMediaType())
                        )
                    )
                }
                ApiFactory.create(BaseApi::class.java).uploadPictures(body.build().parts.toMutableList())
            }
    }

    fun uploadRes(context: Context, @DrawableRes resId: Int): Observable<Response<String>> {
        return Observable.just(resId)
            .map {
                BitmapFactory.decodeResource(context.resources, it)
            }
            .flatMap {
                val baos = ByteArrayOutputStream()
                // The drawable is re-encoded in memory as JPEG at quality 80 and sent under the
                // fixed filename temp.jpg, so no file is written.
                it.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                val bytes = baos.toByteArray()
                val part = MultipartBody.Part.createFormData(
                    "file",
                    "temp.jpg",
                    bytes.toRequestBody("image/*".toMediaType())
                )
                ApiFactory.create(BaseApi::class.java).uploadPicture(part)
            }
    }

    protected fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer {
            it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * A null throwable is ignored; any other is printed. Only an HttpException posts its msg to
     * showMessageLiveData. Because setValue is used, call this on the main thread, e.g. from
     * onError after applySchedulers.
     */
    protected fun handleThrowable(t: Throwable?) {
        if (null == t) {
            return
        }
        t.printStackTrace()
        when (t) {
            is HttpException -> {
                showMessageLiveData.value = t.msg
            }
            else -> {
            }
        }
    }
}
