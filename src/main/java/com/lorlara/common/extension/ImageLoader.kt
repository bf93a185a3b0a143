/*
 * Extension functions that start Glide loads into an ImageView, each choosing a scaling or shape
 * transform and then resolving the placeholder and error drawables the same way. A resource id
 * passed by the caller wins. When it is null, ImageLoaderConfig supplies a default, but only while
 * its showDefault flag is set; otherwise no drawable is set. Each function builds its request from
 * the view and ends with into(this), which starts the load.
 */
package com.lorlara.common.extension

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.lorlara.common.config.ImageLoaderConfig
import com.lorlara.common.transform.CropCircleWithBorderTransformation
import com.lorlara.common.transform.RoundedCornersTransformation

/**
 * 图片 view 扩展方法
 */

/**
 * 裁剪图片
 */
fun ImageView.loadCropImage(src: Any, placeholder: Int? = null, error: Int? = null) {
    // centerCrop fills the whole view and trims the overflowing edges, keeping the aspect ratio.
    val load = Glide.with(this).asDrawable().centerCrop().load(src)
    // A null placeholder falls through the elvis to run, so the config default is used only when
    // showDefault is true; error follows the same rule below.
    placeholder?.let {
        load.placeholder(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.placeholder(ImageLoaderConfig.placeholder)
    }
    error?.let {
        load.error(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.error(ImageLoaderConfig.error)
    }
    load.into(this)
}

/**
 * 按比例居中显示图片
 */
fun ImageView.loadCenterImage(src: Any, placeholder: Int? = null, error: Int? = null) {
    // fitCenter scales the whole image to fit inside the view, which can leave empty bands on two
    // sides.
    val load = Glide.with(this).asDrawable().fitCenter().load(src)
    placeholder?.let {
        load.placeholder(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.placeholder(ImageLoaderConfig.placeholder)
    }
    error?.let {
        load.error(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.error(ImageLoaderConfig.error)
    }
    load.into(this)
}

fun ImageView.loadGif(src: Any, placeholder: Int? = null, error: Int? = null) {
    // asGif decodes the source as an animated GIF; a source that is not a GIF fails and shows the
    // error drawable if one was set.
    val load = Glide.with(this).asGif().centerCrop().load(src)
    placeholder?.let {
        load.placeholder(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.placeholder(ImageLoaderConfig.placeholder)
    }
    error?.let {
        load.error(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.error(ImageLoaderConfig.error)
    }
    load.into(this)
}

/**
 * 圆形图片（可带边框）
 */
fun ImageView.loadCircleImage(src: Any, borderSize: Int = 0, borderColor: Int = 0,
                              placeholder: Int? = null, error: Int? = null) {
    val load = Glide.with(this).asDrawable().load(src)
    placeholder?.let {
        load.placeholder(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.placeholder(ImageLoaderConfig.placeholder)
    }
    error?.let {
        load.error(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.error(ImageLoaderConfig.error)
    }
    // borderSize is passed through px before reaching the transformation; both border values
    // default to 0.
    val transform = CropCircleWithBorderTransformation(borderSize.px, borderColor)
    load.transform(transform).into(this)
}

/**
 * 加载圆角图片
 */
fun ImageView.loadRoundImage(src: Any, radius: Int = 5, cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL,
                             placeholder: Int? = null, error: Int? = null) {
    val load = Glide.with(this).asDrawable()
    placeholder?.let {
        load.placeholder(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.placeholder(ImageLoaderConfig.placeholder)
    }
    error?.let {
        load.error(it)
    } ?: run {
        if (ImageLoaderConfig.showDefault)
            load.error(ImageLoaderConfig.error)
    }
    // CenterCrop runs first, so the corners are rounded on the cropped, view-shaped image rather
    // than on the original bitmap.
    val transform = MultiTransformation(
        CenterCrop(),
        RoundedCornersTransformation(radius.px, 0, cornerType)
    )
    load.transform(transform).load(src).into(this)
}

/**
 * These take the view as their first argument and pass no placeholder or error, so those come from
 * ImageLoaderConfig under the showDefault rule.
 */
fun loadCircleImage(view: ImageView, src: Any) = view.loadCircleImage(src)

fun loadRoundImage(view: ImageView, src: Any, radius: Int = 5) = view.loadRoundImage(src, radius)

fun loadCropImage(view: ImageView, src: Any) = view.loadCropImage(src)
