/*
 * Area item for the picker, which shows areaName as its text.
 */
package com.lorlara.common.utils

import com.contrarywind.interfaces.IPickerViewData

data class AreaEntity(
        val id: Int,
        val areaName: String = "",
) : IPickerViewData {
        override fun getPickerViewText(): String = areaName
}
