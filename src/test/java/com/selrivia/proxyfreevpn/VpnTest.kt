/*
 * Checks the VPN through the home screen: the big button, switching proxies, the time budget and
 * its top-up by ad, the notification's speeds, and the speed format. Host starts SocksVpnService
 * when the app asks. Once the service stops itself, Host destroys it and sets host.service to
 * null, so a null service means the VPN is off. Most tests start from connect(), where
 * auto-connect has already succeeded.
 */
package com.selrivia.proxyfreevpn

import android.app.NotificationManager
import android.content.Context
import android.net.TrafficStats
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.MobileAds
import com.selrivia.proxyfreevpn.screens.activities.MainActivity
import com.selrivia.proxyfreevpn.screens.fragments.ProxyFragment
import com.selrivia.proxyfreevpn.utils.NetworkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats

@RunWith(AppTestRunner::class)
class VpnTest {
    @get:Rule
    val host = Host()

    /** Launches the app, which auto-connects with a budget topped up to 10 s. */
    private fun connect(): MainActivity {
        val main = host.launch()
        host.run(main, 4000)
        return main
    }

    private fun view(main: MainActivity, id: Int): View = host.home(main).requireView().findViewById(id)

    private fun status(main: MainActivity) = host.home(main).viewModel.statusLiveData.value

    /**
     * Calls onBind on the running service directly and wraps the binder in the AIDL proxy; the !!
     * throws once the service has stopped.
     */
    private fun binder() = IVpnService.Stub.asInterface(host.service!!.get().onBind(null))

    @Test
    fun connect_tapEndsConnectedWithTimer() {
        val main = connect()
        // Auto-connect left the VPN on, so this first tap disconnects and the next one connects
        // again.
        view(main, R.id.ivProxyBg).performClick()
        host.run(main, 500)
        assertNull(host.service)
        view(main, R.id.ivProxyBg).performClick()
        host.run(main, 1500)
        assertEquals("success", status(main))
        assertTrue(binder().isRunning)
        // After 1.5 s connected, the timer reads between one and nine seconds.
        assertTrue((view(main, R.id.tvStatus) as TextView).text.matches(Regex("00:00:0[1-9]")))
        // The home screen, gone with the VPN still on, lets go of the service.
        val unbound = shadowOf(host.app).unboundServiceConnections.size
        main.supportFragmentManager.beginTransaction().remove(host.home(main)).commitNow()
        assertEquals(unbound + 1, shadowOf(host.app).unboundServiceConnections.size)
    }

    @Test
    fun disconnect_secondTapStopsService() {
        val main = connect()
        view(main, R.id.ivProxyBg).performClick()
        host.run(main, 500)
        assertNull(host.service)
        assertEquals("not_init", status(main))
    }

    @Test
    fun fix_reachesNewProxyAndRestarts() {
        val main = connect()
        // The proxy in use is kept in the profile preferences, so a new proxy shows as a change
        // there.
        val firstProxy = host.app.getSharedPreferences("profile", Context.MODE_PRIVATE).all
        view(main, R.id.llFix).performClick()
        host.run(main, 2000)
        val profile = host.app.getSharedPreferences("profile", Context.MODE_PRIVATE).all
        assertNotEquals(firstProxy, profile)
        // The profile holds exactly one Int, and it must equal the port that the restarted service
        // was started with.
        assertEquals(profile.values.filterIsInstance<Int>().single(), host.service!!.intent.getIntExtra("port", 0))
        assertTrue(binder().isRunning)
        assertEquals("success", status(main))
    }

    @Test
    fun budget_serviceSpendsItAndStopsAtZero() {
        // Auto-connect tops the empty budget up by 10 s.
        val main = connect()
        assertEquals("success", status(main))
        // Ten seconds spend the whole budget, so the service stops itself and Host drops it.
        host.run(main, 10000)
        assertNull(host.service)
        view(main, R.id.ivProxyBg).performClick()
        host.run(main, 500)
        assertEquals(host.app.getString(R.string.proxy_time), (view(main, R.id.tvStatus) as TextView).text)
        view(main, R.id.ivProxyBg).performClick()
        assertEquals(host.app.getString(R.string.proxy_time), ShadowToast.getTextOfLatestToast())
        // An ad adds 15 minutes, with which a tap connects again and the next disconnects.
        MobileAds.setFill(true)
        // observeForever records every value, even one replaced at once, so a brief success would
        // be caught.
        val statuses = mutableListOf<String?>()
        host.home(main).viewModel.statusLiveData.observeForever { statuses += it }
        view(main, R.id.rlWatchAd).performClick()
        host.run(main, 500)
        // Closing the ad does not show a connection that is not there.
        assertFalse("success" in statuses)
        assertEquals(host.app.getString(R.string.proxy_tap), (view(main, R.id.tvStatus) as TextView).text)
        // The reward leaves exactly 900 seconds, because nothing was connected while the ad
        // showed.
        assertEquals(15 * 60L, main.keyStorage.countSeconds)
        view(main, R.id.ivProxyBg).performClick()
        host.run(main, 2000)
        // 900 s less about two seconds connected reads 00:14:58; the pattern accepts down to
        // 00:14:50.
        assertTrue((view(main, R.id.tvStatus) as TextView).text.matches(Regex("00:14:5[0-9]")))
        view(main, R.id.ivProxyBg).performClick()
        host.run(main, 500)
        assertNull(host.service)
    }

    @Test
    fun notification_showsSpeedsAndOpensHomeWithoutAutoConnect() {
        val main = connect()
        val notifications = host.app.getSystemService(NotificationManager::class.java)
        // The service shows the speeds of the last second: traffic grows by 128 KB up and 1 MB
        // down each second until a notification shows them.
        var text: CharSequence? = null
        for (second in 0 until 5) {
            // The shadow setters take an int. 128 KB a second is 1,048,576 bits, shown as 1.0
            // Mb/s, and 1 MB a second shows as 8.0 Mb/s.
            ShadowTrafficStats.setTotalTxBytes((TrafficStats.getTotalTxBytes() + 128 * 1024).toInt())
            ShadowTrafficStats.setTotalRxBytes((TrafficStats.getTotalRxBytes() + 1024 * 1024).toInt())
            // Both a real second and a second of looper time pass in each round.
            Thread.sleep(1000)
            host.run(main, 1000)
            text = shadowOf(shadowOf(notifications).allNotifications.single()).contentText
            if (text == "1.0 Mb/s↑8.0 Mb/s↓") break
        }
        assertEquals("1.0 Mb/s↑8.0 Mb/s↓", text)
        val notification = shadowOf(notifications).allNotifications.single()
        // The notification's PendingIntent keeps the intent it will start, so its target and
        // extras can be read.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra(ProxyFragment.KEY_SERVICE_RUNNING_AFTER_LAUNCH, false))
    }

    @Test
    fun parseSpeed_unitSteps() {
        // With true the bytes become bits: 100 bytes give 800 b/s, and 128 bytes give 1024 bits,
        // one Kb/s. Values in the base unit show no decimal.
        assertEquals("800 b/s", NetworkUtils.parseSpeed(100.0, true))
        assertEquals("1.0 Kb/s", NetworkUtils.parseSpeed(128.0, true))
        assertEquals("1.0 Mb/s", NetworkUtils.parseSpeed(128.0 * 1024, true))
        // With false the value stays in bytes: 2048 B/s shows as 2.0 KB/s.
        assertEquals("100 B/s", NetworkUtils.parseSpeed(100.0, false))
        assertEquals("2.0 KB/s", NetworkUtils.parseSpeed(2048.0, false))
        assertEquals("3.5 MB/s", NetworkUtils.parseSpeed(3.5 * 1024 * 1024, false))
    }
}
