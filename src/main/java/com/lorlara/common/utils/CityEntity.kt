/*
 * City picker item holding its areas, which Gson reads from the JSON key areas; the picker shows
 * cityName.
 */
package com.lorlara.common.utils

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class CityEntity(
        val cityId: Int,
        val cityName: String = "",
        @SerializedName("areas")
        val areaList: List<AreaEntity> = mutableListOf(),
) : IPickerViewData {
        override fun getPickerViewText(): String = cityName
}
