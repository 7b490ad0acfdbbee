/*
 * Checks the server list tab against the servers that Host's proxy server loads: the countries,
 * their servers, and what a tap on a country or a server stores. A country tap switches at once,
 * while a server tap needs a rewarded ad first. Both end with the VPN service restarted on the
 * chosen port.
 */
package com.selrivia.proxyfreevpn

import android.view.View
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.MobileAds
import com.selrivia.proxyfreevpn.screens.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class ServerListTest {
    @get:Rule
    val host = Host()

    private fun openList(main: MainActivity): ExpandableListView {
        main.findViewById<View>(R.id.llBottomBar).findViewWithTag<View>("list").performClick()
        // Gives the list time to fetch the servers before its view is read.
        host.run(main, 500)
        val list = main.supportFragmentManager.findFragmentByTag("list") as Fragment
        return list.requireView().findViewById(R.id.elv)
    }

    /** The row of a country (child -1) or one of its servers, as the list shows it. */
    private fun row(list: ExpandableListView, group: Int, child: Int): View {
        // The list has no layout in Robolectric until it is measured and laid out. A height of
        // 4000 px keeps every row created; a row below that would make getChildAt return null.
        list.measure(0, 0)
        list.layout(0, 0, 480, 4000)
        // With 2, 1 and 3 servers and every group expanded, the groups sit at flat positions 0, 3
        // and 5, so group 2 child 1 is at position 7.
        val position = list.getFlatListPosition(
            if (child < 0) ExpandableListView.getPackedPositionForGroup(group)
            else ExpandableListView.getPackedPositionForChild(group, child)
        )
        // getChildAt counts only the rows on screen, so the flat position is taken relative to the
        // first visible row.
        return list.getChildAt(position - list.firstVisiblePosition)
    }

    @Test
    fun list_showsTheServersCountriesAllExpanded() {
        val list = openList(host.open())
        val adapter = list.expandableListAdapter
        assertEquals(3, adapter.groupCount)
        assertEquals(listOf(2, 1, 3), (0 until 3).map { adapter.getChildrenCount(it) })
        assertTrue((0 until 3).all { list.isGroupExpanded(it) })
        assertEquals("Dallas 5", row(list, 2, 1).findViewById<android.widget.TextView>(R.id.tvName).text)
    }

    @Test
    fun countryTap_selectsStoresAndReconnects() {
        val main = host.launch()
        host.run(main, 4000)
        val list = openList(main)
        row(list, 1, -1).performClick()
        host.run(main, 1500)
        assertEquals("nl", main.keyStorage.countryServer.locale)
        assertNull(main.keyStorage.serverItem)
        assertEquals(1083, host.service!!.intent.getIntExtra("port", 0))
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)
    }

    @Test
    fun serverTap_needsARewardedAdThenSelectsStoresAndReconnects() {
        val main = host.launch()
        host.run(main, 4000)
        val list = openList(main)
        // No rewarded ad was filled at start: the tap only toasts and asks for another.
        MobileAds.setFill(true)
        row(list, 2, 1).performClick()
        assertEquals(host.app.getString(R.string.proxies_ad_loading), ShadowToast.getTextOfLatestToast())
        assertNull(main.keyStorage.serverItem)
        // Lets the rewarded ad load. The second tap shows the ad, Host plays it, and its reward
        // lets the server be chosen.
        host.run(main, 500)
        row(list, 2, 1).performClick()
        host.run(main, 1500)
        assertEquals(5, main.keyStorage.serverItem.id)
        assertEquals("us", main.keyStorage.countryServer.locale)
        assertEquals(1085, host.service!!.intent.getIntExtra("port", 0))
    }
}
