/*
 * Only the six mutable constructor fields take part in the data class's equals, hashCode, toString
 * and copy; the body fields can only be set from inside the class.
 */
package com.lorlara.dolphin.entity.mine

data class Identity(var auth_mode: String, var idnum: String,var idpic1:String, var idpic2:String, var idpic3:String, var truename: String) {
    var id: Int = 0
        private set
    var user_id: Int = 0
        private set
    var created_at: String? = null
        private set
    var updated_at: String? = null
        private set
    /**
     * Is -1 on every instance built through the constructor and plays no part in equality.
     */
    val status: Int = -1
    var status_text: String? = null
        private set
}
