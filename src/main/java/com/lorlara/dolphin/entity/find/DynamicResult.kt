/*
 * Wraps DynamicInfo entries in MomentList, which defaults to empty but accepts null.
 */
package com.lorlara.dolphin.entity.find

data class DynamicResult(val MomentList: MutableList<DynamicInfo>? = mutableListOf())
