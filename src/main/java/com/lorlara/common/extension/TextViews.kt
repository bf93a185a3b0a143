/*
 * Sets a gender badge background and the age text on a TextView.
 */
package com.lorlara.common.extension

import android.widget.TextView
import com.lorlara.dolphin.R

/**
 * 文本扩展方法
 */

fun TextView.setSex(gender: Int?, age: Int?) {
    // Only gender 1 selects man_age; any other value, null included, selects woman_age.
    setBackgroundResource(if (gender == 1) R.mipmap.man_age else R.mipmap.woman_age)
    // A null age leaves the current text unchanged.
    age?.run { text = age.toString() }
}

@JvmName("setSexOf")
fun setSex(view: TextView, gender: Int?, age: Int?) = view.setSex(gender, age)
