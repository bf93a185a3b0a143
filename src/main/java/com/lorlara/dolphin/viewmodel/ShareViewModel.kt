package com.lorlara.dolphin.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import androidx.lifecycle.MutableLiveData

import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.utils.FileUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

class ShareViewModel : BaseViewModel() {


    val savePictureLiveData = MutableLiveData<List<File>>()

    protected val dispose = CompositeDisposable()

    /**
     * 保存图片到本地
     */
    fun savePicture(context: Context, images: List<String>) {
        // Copies each cached image into the public Downloads folder under a new name that starts
        // with the current milliseconds. toList emits once, after every copy is done.
        val disposable = Observable.fromIterable(images)
            .map {
                val file = FileUtils.getCacheImage(context, it)
                val downloads =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // createTempFile makes the name unique, so copies in the same millisecond keep
                // apart; the empty file it creates is then overwritten.
                file.copyTo(File.createTempFile("${System.currentTimeMillis()}", ".jpg", downloads), true)
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isNotEmpty()) {
                    for (f in it) {
                        // Asks the media scanner to index each new file so it shows up in
                        // galleries.
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val contentUri = Uri.fromFile(f)
                        intent.data = contentUri
                        context.sendBroadcast(intent)
                    }
                }
                savePictureLiveData.value = it
            }) {
                // Errors are only printed and savePictureLiveData is not updated.
                it.printStackTrace()
            }

        dispose.add(disposable)

    }

}
