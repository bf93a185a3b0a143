/*
 * Mutable list-fetch state: success flag, update kind, whether more exists, and start position and
 * size; defaults mean successful restart.
 */
package com.lorlara.dolphin.entity

data class ListStatusParams(var fetchSuccess: Boolean = true,
                            var type: TYPE = TYPE.RESTART,
                            var hasMore: Boolean = true,
                            var startPosition: Int = 0,
                            var size: Int = 0
) {

    enum class TYPE {
        RESTART,
        LOAD_MORE,
        POSITION_CHANGE,
        FETCH_OLD,
    }
}
