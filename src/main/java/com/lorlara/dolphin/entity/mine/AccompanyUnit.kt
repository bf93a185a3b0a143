/*
 * Holds one accompaniment unit with a string price for a goods id, usable as a picker option.
 */
package com.lorlara.dolphin.entity.mine

import com.contrarywind.interfaces.IPickerViewData

/**
 *
 * 陪伴单位实体类
 */
data class AccompanyUnit(
    val created_at: String,
    val goods_id: Int,
    val id: Int,
    val name: String,
    val pic: String,
    val price: String,
    val status: Int,
    val updated_at: String
) : IPickerViewData {
    /**
     * The picker label is only the name, without price.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
