/*
 * Data holder for a proxy's address, port, login credentials and id.
 */
package com.selrivia.proxyfreevpn.model

data class Proxy (
    val address: String,
    val port: Int,
    val username: String,
    val password: String,
    val id: String
)
