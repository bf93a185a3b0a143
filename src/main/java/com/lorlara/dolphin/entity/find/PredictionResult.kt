/*
 * Pairs two Prediction lists, list and next, with a rating and text.
 */
package com.lorlara.dolphin.entity.find

data class PredictionResult(
    val list: MutableList<Prediction>? = null,
    val next: MutableList<Prediction>? = null,
    val rating: String? = null,
    val text: String? = null
)
