package com.lorlara.common.utils

import com.google.gson.annotations.SerializedName

/**
 * 获取微信支付相关数据
 * prepayId、nonceStr、timeStamp、sign
 */
data class WXPayEntity (
    @SerializedName("appid")
    var appId:String="",
    @SerializedName("partnerid")
    var partnerId:String="",
    @SerializedName("prepayid")
    var prepayId:String="",
    @SerializedName("timestamp")
    var timestamp:String="",
    @SerializedName("noncestr")
    var nonceStr:String="",
    @SerializedName("package")
    var packageValue:String="",
   @SerializedName("sign")
    var sign:String=""
)
