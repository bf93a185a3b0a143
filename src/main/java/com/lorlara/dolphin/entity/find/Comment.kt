package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.UserInfo
import java.io.Serializable

/**
 * 动态评论实体类数据结构
 *
 * @param id 评论id
 * @param user_id 评论者id
 * @param comment 动态评论文本
 * @param create_time 评论时间
 * @param moment_id 动态id
 * @param like 赞的数量
 * @param province 地区
 * @param user 发表评论人信息
 * @param is_like 是否赞
 *
 */
data class Comment(
    val id: String? = null,
    val user_id: String? = null,
    val comment: String? = null,
    val create_time: Long? = 0,
    val moment_id: String? = null,
    var like: Int = 0,
    val province: String? = null,
    val user: UserInfo? = null,
    var is_like: String? = null,
    val is_del: String? = null,
    val charm: Charm? = null,
    val wealth: Charm? = null
) : Serializable
