package com.lorlara.common.utils

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

/**
 * A province of assets/province.json; cityList is read from the JSON key "cities". The picker label
 * is provinceName.
 */
data class ProvinceEntity(
        val provinceId: Int,
        val provinceName: String = "",
        @SerializedName("cities")
        val cityList: List<CityEntity> = mutableListOf(),
) : IPickerViewData {
        override fun getPickerViewText(): String = provinceName
}
