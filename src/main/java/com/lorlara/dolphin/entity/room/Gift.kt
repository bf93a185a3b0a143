package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 礼物
 */

class Gift(
    var id: String? = null, //id
    var name: String? = null, //名称
    var quantity: String? = null, //数量
    var image: String? = null, //礼物图片
    var gif: String? = null, //礼物动图
    var type: String? = null, //开宝箱字段 1 开宝箱送出，-1 不是开宝箱
    var is_normal: String? = null, //是否是普通礼物, 0为特殊礼物, 1为普通礼物
    var is_free: String? = null, //是否免费礼物，0为不是，1为是免费礼物
    var num: String = "0",  //送礼数量
    var is_week: String? = null,  //0不是周星专属1是周星专属
    var selected: Boolean = false
)
