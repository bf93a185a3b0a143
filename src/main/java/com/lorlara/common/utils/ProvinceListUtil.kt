package com.lorlara.common.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads China's provinces, their main cities and some of their districts from
 * assets/province.json and shapes them for the linked city picker.
 */
object ProvinceListUtil {

    private const val FILE = "province.json"

    /**
     * Blocking asset read; callers run it off the main thread.
     */
    fun getProvinceList(context: Context): List<ProvinceEntity> {
        val json = context.assets.open(FILE).bufferedReader(Charsets.UTF_8).use { it.readText() }
        return Gson().fromJson(json, object : TypeToken<List<ProvinceEntity>>() {}.type)
    }

    fun getProvinceUIList(provinceList: List<ProvinceEntity>): ProvinceUIData = ProvinceUIData(
            provinceList,
            provinceList.map { it.cityList },
            provinceList.map { province -> province.cityList.map { it.areaList } }
    )
}
