/*
 * Data holder that pairs a city name with its numeric id.
 */
package com.selrivia.proxyfreevpn.model

data class CityServer (
    val name: String,
    val id: Int
)
