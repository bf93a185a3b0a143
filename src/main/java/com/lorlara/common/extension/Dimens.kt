/*
 * Converts dp and sp to pixels with the system's display metrics, not a given context's; only
 * getScreenWidth reads a context. The JvmName tags give Java callers distinct names.
 */
package com.lorlara.common.extension

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * 尺寸扩展方法：dp、sp 转像素
 */

val Int.px: Int
    get() = toFloat().px.toInt()

val Float.px: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

val Float.sp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

@JvmName("intGetPx")
fun Int.getPx(): Int = px

@JvmName("dpToPx")
fun getPx(dp: Int): Int = dp.px

@JvmName("dpToPxFloat")
fun getPx(dp: Float): Float = dp.px

@JvmName("spToPx")
fun getSp(sp: Float): Float = sp.sp

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
