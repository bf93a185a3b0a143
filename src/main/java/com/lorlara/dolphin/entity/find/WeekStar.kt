package com.lorlara.dolphin.entity.find

/**
 * Description : 周星信息
 */
data class WeekStar(
    /**
     * 主键Id
     */
    var id: String? = null,
    /**
     * 周星会员ID
     */
    var star_id: String? = null,
    /**
     * 周星类型
     */
    var type: String? = null,
    /**
     * 周星名字
     */
    var name: String? = null,
    /**
     * 周星头像
     */
    var image: String? = null,
    /**
     * 周星排行
     */
    var ranking: String? = null,
    var created_at: String? = null,
    var updated_at: String? = null
)
