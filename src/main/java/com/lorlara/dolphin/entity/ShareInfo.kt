/*
 * Nullable read-only share fields; mutable type defaults to 1.
 */
package com.lorlara.dolphin.entity

class ShareInfo(val title: String? = null, val desc: String? = null,
				val image: String? = null,
				val url: String? = null,
				var type: Int = 1){

}
