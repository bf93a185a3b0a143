/*
 * Named group holding ServiceChild entries.
 */
package com.lorlara.dolphin.entity.service

/**
 * Each instance gets its own empty list by default; mutating it changes hashCode.
 */
data class ServiceGroup(
    val brief: String,
    val created_at: String,
    val id: Int,
    val list: MutableList<ServiceChild> = mutableListOf(),
    val name: String,
    val pic: String,
    val sort: Int,
    val status: Int,
    val updated_at: String
)
