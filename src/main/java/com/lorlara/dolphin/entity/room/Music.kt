package com.lorlara.dolphin.entity.room

/** A background-music entry of /api/room/bgm; the app reads none of its fields. */
class Music
