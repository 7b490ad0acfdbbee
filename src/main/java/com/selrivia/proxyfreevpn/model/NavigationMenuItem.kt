/*
 * Pairs a drawable resource with a tag string for a navigation entry.
 */
package com.selrivia.proxyfreevpn.model

import com.selrivia.proxyfreevpn.R

class NavigationMenuItem (
    val imageResId: Int,
    val tag: String
) {
    companion object {
        /**
         * Builds a new array on every call, in home, list, settings order, so a caller changing it
         * does not affect others.
         */
        fun values(): Array<NavigationMenuItem> {
            return arrayOf(
                NavigationMenuItem(R.drawable.ic_home, "home"),
                NavigationMenuItem(R.drawable.ic_globe_africa, "list"),
                NavigationMenuItem(R.drawable.ic_settings, "settings")
            )
        }
    }
}
