package com.lorlara.common.utils

/**
 * The three linked columns of the city picker: provinces, the cities of each province, and the
 * areas of each of those cities, in the same order as the province list.
 */
data class ProvinceUIData(
        val provinceUIList: List<ProvinceEntity>,
        val cityUIList: List<List<CityEntity>>,
        val areaUIList: List<List<List<AreaEntity>>>,
)
