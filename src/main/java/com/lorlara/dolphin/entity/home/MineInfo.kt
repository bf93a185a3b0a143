package com.lorlara.dolphin.entity.home

/**
 *  我的个人信息
 */
data class MineInfo(
    // 用户id
    val id: String? = null,
    // 头像
    var avatar: String? = null,
    // 昵称
    var name: String? = null,
    // 性别
    val sex: String? = null,
    // 生日
    var birthday: String? = null,
    // 城市
    var city: String? = null,
    // 个性签名
    var sign: String? = null,
    // 邀请码id
    var code_id: String? = null,
    // 爱好
    val hobby: String? = null,
    // 用户等级
    val user_level: String? = null,
    // 魅力等级
    val charm_level: String? = null,
    // 财富等级
    val wealth_level: String? = null,
    // 年龄
    val age: String? = null,
    // 钻石
    val diamond: String? = null,
    // 金币
    val gold: String? = null,
    // 背景图
    val bj_image: String? = null,
    // 邀请码数据
    val code: MineCode? = null,
    val charm: MineLevel? = null,
    val wealth: MineLevel? = null,
    val level: MineLevel? = null,
    val room: MineRoom? = null,
    val fans: String? = null,
    // 明星
    val Star: String? = null,
    // 动物
    val Animals: String? = null,
    val family: MineFamily? = null        // 所属家族
)
