package com.lorlara.dolphin.entity.mine

/*
{
"id": "主键id",
"photo": "相册url地址"
}
 */
data class Photo(val id: String? = null, val photo: String? = null)
