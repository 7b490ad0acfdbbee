/*
 * Data holder for one server entry, where only isSelected can change after creation and it also
 * counts in equality.
 */
package com.selrivia.proxyfreevpn.model

data class ServerItem (
    val country: String,
    val locale: String,
    val city: String,
    val id: Int,
    val latency: Int,
    var isSelected: Boolean
)
