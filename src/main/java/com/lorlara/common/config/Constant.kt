package com.lorlara.common.config

object Constant {
    /**
     * The backend, without a trailing slash. By default the backend replacement on this machine;
     * the system property dolphin.baseUrl points it elsewhere.
     */
    val baseUrl: String
        get() = System.getProperty("dolphin.baseUrl") ?: "http://127.0.0.1:8099"
}
