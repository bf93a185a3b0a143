/*
 * Holds mutable age-range, sex, province and city filter strings, all defaulting to empty.
 */
package com.lorlara.dolphin.entity.find

data class ExtMenu(var age_start: String = "",
                   var age_end: String = "",
                   var sex: String = "",
                   var province: String = "",
                   var city: String = "")
