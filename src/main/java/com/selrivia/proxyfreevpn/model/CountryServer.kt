/*
 * Holds a country with its locale and cities, plus a changeable selection flag and server list.
 */
package com.selrivia.proxyfreevpn.model

class CountryServer (
    val name: String,
    val locale: String,
    val cities: Array<CityServer> = arrayOf(),
    var isSelected: Boolean = false,
    var serverItems: ArrayList<ServerItem> = arrayListOf()
)
