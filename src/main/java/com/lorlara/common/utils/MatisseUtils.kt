/*
 * Opens the Matisse picker from an Activity or a Fragment to choose local PNG or JPEG images, with
 * the result delivered for requestCode. Both overloads build the same selector: a filter refuses
 * items whose content URI resolves to no existing file, and count sets both the selection limit
 * and whether picks are numbered. With needCapture, a camera entry is added that saves through the
 * FileProvider authority packageName.fileProvider.
 */
package com.lorlara.common.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PathUtils
import java.io.File

/**
 * Shared request code for image picking that callers can pass as requestCode.
 */
const val IMAGES_PICKER_CODE = 101

object MatisseUtils {

    fun selectPicture(activity: Activity, requestCode: Int, needCapture: Boolean = true, count: Int = 1) {
        //仅选择本地图片
        val selector = Matisse.from(activity)
                .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
                .addFilter(object : Filter() {
                    override fun constraintTypes(): MutableSet<MimeType> = mutableSetOf(MimeType.PNG, MimeType.JPEG)
                    // Returning null accepts the item; a null item, unresolvable path or missing
                    // file is refused with an IncapableCause.
                    override fun filter(context: Context?, item: Item?): IncapableCause? {
                        if (item != null) {
                            val path = PathUtils.getPath(context, item.contentUri)
                            if (path != null && File(path).exists()) {
                                return null
                            }
                        }
                        return IncapableCause(Toast.LENGTH_SHORT, "图片为空")
                    }
                })
                .showSingleMediaType(true)
                .showPreview(false)
                .countable(count > 1)
                .spanCount(4)
                .maxSelectable(count)
                .imageEngine(GlideEngine())

        if (needCapture) {
            // capture also needs a captureStrategy, here public storage with the app's
            // FileProvider authority.
            selector.capture(true)
            selector.captureStrategy(CaptureStrategy(true, "${activity.packageName}.fileProvider"))
        }

        selector.forResult(requestCode)

    }

    fun selectPicture(fragment: Fragment, requestCode: Int, needCapture: Boolean = true, count: Int = 1) {
        //仅选择本地图片
        val selector = Matisse.from(fragment)
                .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
                .addFilter(object : Filter() {
                    override fun constraintTypes(): MutableSet<MimeType> = mutableSetOf(MimeType.PNG, MimeType.JPEG)
                    override fun filter(context: Context?, item: Item?): IncapableCause? {
                        if (item != null) {
                            val path = PathUtils.getPath(context, item.contentUri)
                            if (path != null && File(path).exists()) {
                                return null
                            }
                        }
                        return IncapableCause(Toast.LENGTH_SHORT, "图片为空")
                    }
                })
                .showSingleMediaType(true)
                .showPreview(false)
                .countable(count > 1)
                .spanCount(4)
                .maxSelectable(count)
                .imageEngine(GlideEngine())

        if (needCapture) {
            selector.capture(true)
            selector.captureStrategy(CaptureStrategy(true, "${fragment.activity?.packageName}.fileProvider"))
        }
        selector.forResult(requestCode)

    }
}
