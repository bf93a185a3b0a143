/*
 * Holds one accompaniment grade for a goods id and acts as a picker option labelled by its name.
 */
package com.lorlara.dolphin.entity.mine

import com.contrarywind.interfaces.IPickerViewData

/**
 *
 * 陪伴等级实体类
 */
data class AccompanyGrade(
    val created_at: String,
    val goods_id: Int,
    val id: Int,
    val name: String,
    val pic: String,
    val sort: Int,
    val status: Int,
    val updated_at: String
) : IPickerViewData {
    /**
     * The label ignores sort, pic and ids.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
