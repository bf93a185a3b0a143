package com.lorlara.dolphin.entity.room

/** A room tag offered by /api/room/getUpdateTag: the same {id, name} shape as a room's tag_name. */
typealias RoomTag = TagName
