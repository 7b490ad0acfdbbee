/*
 * Runs the app through the test host and checks the ad-driven paths. Watching a rewarded ad from
 * the home screen or from the watch-ad dialog adds 15 minutes to the stored budget. A failed ad
 * shows the error toast and keeps the offer visible. Native ads fill both the home and settings
 * screens. Fill is switched between steps to force each outcome.
 */
package com.selrivia.proxyfreevpn

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.MobileAds
import com.selrivia.proxyfreevpn.screens.dialogs.WatchAdDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class AdsTest {
    @get:Rule
    val host = Host()

    @Test
    fun watchAdOnHome_addsFifteenMinutesOrToasts() {
        val main = host.launch()
        host.run(main, 4000)
        val home = host.home(main).requireView()
        // No fill has been set yet, so this first click fails, which shows the error toast and
        // leaves the plus-minutes offer visible.
        home.findViewById<View>(R.id.rlWatchAd).performClick()
        host.run(main, 500)
        assertEquals(host.app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.llPlusMinutes).visibility)
        // Read right before the rewarded click, so the difference measures the reward alone.
        val before = main.keyStorage.countSeconds
        MobileAds.setFill(true)
        home.findViewById<View>(R.id.rlWatchAd).performClick()
        host.run(main, 100)
        // The running VPN may have spent a second while the ad showed.
        assertTrue(main.keyStorage.countSeconds - before in 15 * 60 - 1..15 * 60)
        host.run(main, 2000)
        // After two more seconds the status still reads 15 minutes and some seconds, for example
        // 00:15:58, so the budget before the reward was under about a minute.
        assertTrue(home.findViewById<TextView>(R.id.tvStatus).text.matches(Regex("00:15:[0-5][0-9]")))
    }

    @Test
    fun watchAdDialog_afterTheConnectAd_addsFifteenMinutesOrToasts() {
        // With fill on from launch, the connect ad is shown and the watch-ad dialog is left in the
        // home screen's child fragment manager.
        MobileAds.setFill(true)
        val main = host.launch()
        host.run(main, 4000)
        val dialog = host.home(main).childFragmentManager.findFragmentByTag(WatchAdDialog.TAG) as WatchAdDialog
        // Fill is turned off only now, so the dialog's first click fails.
        MobileAds.setFill(false)
        dialog.requireView().findViewById<View>(R.id.rlWatchAd).performClick()
        host.run(main, 500)
        assertEquals(host.app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.llPlusMinutes).visibility)
        val before = main.keyStorage.countSeconds
        MobileAds.setFill(true)
        dialog.requireView().findViewById<View>(R.id.rlWatchAd).performClick()
        host.run(main, 100)
        assertTrue(main.keyStorage.countSeconds - before in 15 * 60 - 1..15 * 60)
        // A rewarded watch also dismisses the dialog.
        assertNull(host.home(main).childFragmentManager.findFragmentByTag(WatchAdDialog.TAG))
    }

    @Test
    fun nativeAds_fillHomeAndSettingsWithTheLastIdFirst() {
        MobileAds.setFill(true)
        val main = host.launch()
        host.run(main, 4000)
        // Tabs are found by the screen tag MainActivity gives each icon.
        val settingsTab = main.findViewById<View>(R.id.llBottomBar).findViewWithTag<View>("settings")
        settingsTab.performClick()
        // A screen that is gone before its ad arrives leaves the ad unshown.
        main.supportFragmentManager.run { beginTransaction().remove(findFragmentByTag("settings")!!).commitNow() }
        // Clicking again creates a fresh settings screen, since showScreen adds one whenever no
        // fragment has the tag.
        settingsTab.performClick()
        host.run(main, 500)
        // The headline expected on both screens is "Ad " plus the third native id, so the check
        // passes only if that id filled them.
        val headline = "Ad " + host.app.getString(R.string.native_all_3)
        for (screen in listOf("home", "settings")) {
            val ad = main.supportFragmentManager.findFragmentByTag(screen)!!.requireView()
                .findViewById<ViewGroup>(R.id.rlAd).getChildAt(0)
            assertEquals(headline, ad.findViewById<TextView>(R.id.title).text)
            assertTrue(ad.findViewById<View>(R.id.cta).visibility == View.VISIBLE)
        }
    }
}
