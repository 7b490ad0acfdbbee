package com.selrivia.proxyfreevpn.screens.interfaces

/**
 * Receives expand and collapse events for a group and clicks on a child item inside a group.
 */
interface CountryServerListener {

    fun onExpandGroup(groupPosition: Int, isExpanded: Boolean)
    fun onClickItem(groupPosition: Int, childPosition: Int, isSelected: Boolean)

}
