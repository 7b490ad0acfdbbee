/*
 * Drives the app's screens in Robolectric: launch and bottom-bar switching, the auto-connect
 * overlay, the settings rows, the rate prompt on back, and the return from background. Each test
 * gets a fresh Host rule, which runs the proxy server and does the system's part. Tests click
 * views and then advance the main looper with host.run or host.idle, because the app's results
 * arrive through posted callbacks.
 */
package com.selrivia.proxyfreevpn

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.selrivia.proxyfreevpn.screens.activities.MainActivity
import com.selrivia.proxyfreevpn.screens.activities.PrivacyPolicyActivity
import com.selrivia.proxyfreevpn.screens.activities.ReopenActivity
import com.selrivia.proxyfreevpn.screens.dialogs.ConnectToVpnDialog
import com.selrivia.proxyfreevpn.screens.dialogs.EstimateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class ScreensTest {
    /**
     * JUnit builds a new Host for each test, and its after() turns ad fill off and clears the
     * interstitial flag, so no test inherits another's ad state.
     */
    @get:Rule
    val host = Host()

    /**
     * Bottom-bar buttons carry the same tags as the fragments they show, so one string picks the
     * button and later the fragment.
     */
    private fun tab(main: MainActivity, tag: String) =
        main.findViewById<View>(R.id.llBottomBar).findViewWithTag<View>(tag).performClick()

    /**
     * Throws if no fragment has that tag or it has no view yet, so call it only for a screen that
     * has been shown.
     */
    private fun click(main: MainActivity, screen: String, id: Int) =
        main.supportFragmentManager.findFragmentByTag(screen)!!.requireView().findViewById<View>(id).performClick()

    @Test
    fun launch_splashOpensHomeAndBottomBarSwitchesScreens() {
        val main = host.launch()
        val bar = main.findViewById<ViewGroup>(R.id.llBottomBar)
        assertEquals(listOf("home", "list", "settings"), (0 until bar.childCount).map { bar.getChildAt(it).tag })
        val home = host.home(main)
        assertTrue(home.isVisible)
        tab(main, "list")
        assertTrue(main.supportFragmentManager.findFragmentByTag("list")!!.isVisible)
        assertFalse(home.isVisible)
        tab(main, "settings")
        assertTrue(main.supportFragmentManager.findFragmentByTag("settings")!!.isVisible)
        tab(main, "home")
        // Going back to home shows the same fragment instance, not a new one.
        assertSame(home, host.home(main))
        assertTrue(home.isVisible)
    }

    @Test
    fun autoConnect_showsTheOverlayUntilConnected() {
        val main = host.launch()
        host.run(main, 1000)
        // A second after launch the app is still connecting and the overlay is up; three more
        // seconds let the service start and bind, which removes the overlay.
        assertNotNull(main.supportFragmentManager.findFragmentByTag(ConnectToVpnDialog.TAG))
        host.run(main, 3000)
        assertNull(main.supportFragmentManager.findFragmentByTag(ConnectToVpnDialog.TAG))
        assertEquals("success", host.home(main).viewModel.statusLiveData.value)
    }

    @Test
    fun settings_inviteRateSupportAndPrivacy() {
        val main = host.open()
        tab(main, "settings")
        host.run(main, 500)
        // Ad fill is off, so the native ad load fails and the ad container stays empty.
        assertEquals(0, main.findViewById<ViewGroup>(R.id.rlAd).childCount)
        val app = shadowOf(host.app)
        click(main, "settings", R.id.clInvite)
        val share = app.nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(share.contains("Proxy Free VPN") && share.contains(host.app.packageName))
        click(main, "settings", R.id.clRate)
        assertEquals("market://details?id=" + host.app.packageName, app.nextStartedActivity.dataString)
        click(main, "settings", R.id.clSupport)
        assertEquals("mailto", app.nextStartedActivity.data!!.scheme)
        // From here Robolectric resolves each started intent and throws when nothing handles it,
        // so the mailto intent finds no mail app and the app shows its toast instead.
        app.checkActivities(true)
        click(main, "settings", R.id.clSupport)
        assertEquals(host.app.getString(R.string.settings_email_app_not_found), ShadowToast.getTextOfLatestToast())
        click(main, "settings", R.id.clPrivacy)
        // Host starts no plain activities, so the policy screen is built from the intent the tap
        // queued.
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, app.nextStartedActivity).setup().get()
        val text = policy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(host.app.getString(R.string.privacy_policy), (text.getChildAt(0) as TextView).text)
    }

    @Test
    fun ratePrompt_backShowsItOnceAndOkOpensTheStore() {
        val main = host.open()
        main.onBackPressed()
        host.idle(100)
        val dialog = main.supportFragmentManager.findFragmentByTag(EstimateDialog.TAG) as EstimateDialog
        dialog.requireView().findViewById<View>(R.id.btnOk).performClick()
        host.idle(100)
        assertEquals("market://details?id=" + host.app.packageName, shadowOf(host.app).nextStartedActivity.dataString)
        assertNull(main.supportFragmentManager.findFragmentByTag(EstimateDialog.TAG))
        // The prompt was already answered, so this back press closes the app instead of asking
        // again.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun background_nextResumeOpensReopenActivityWhichFinishesWhenTheAdFails() {
        // This controller is built directly rather than through host.build, so Host's ad handling
        // does not track it; the true flag opens it without auto-connect.
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.makeIntent(host.app, true)).setup()
        controller.pause()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        controller.resume()
        val reopen = Robolectric.buildActivity(ReopenActivity::class.java, shadowOf(host.app).nextStartedActivity).setup().get()
        // With fill off, the interstitial load fails on the next looper turn, and ReopenActivity
        // finishes without showing an ad.
        host.idle(100)
        assertTrue(reopen.isFinishing)
    }
}
