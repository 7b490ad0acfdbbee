/*
 * Drives AdHelper against the test host's ad SDK, whose setFill switch decides whether loads
 * succeed, and records the interstitial callbacks in order. The tests check the order in which ad
 * ids are tried, shown by the log lines. They also check that an interstitial loaded while paused
 * is held until resume, and that a shown rewarded ad is used up and then reloaded.
 */
package com.selrivia.proxyfreevpn

import android.app.Activity
import com.google.android.gms.ads.MobileAds
import com.selrivia.proxyfreevpn.ad.AdHelper
import com.selrivia.proxyfreevpn.ad.AdInterCallback
import com.selrivia.proxyfreevpn.ad.AdRewardCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(AppTestRunner::class)
class AdHelperTest {
    @get:Rule
    val host = Host()

    private val activity = host.build(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val callback = object : AdInterCallback {
        override fun onInterLoaded() { events += "loaded" }
        override fun onInterFailed() { events += "failed" }
        override fun onInterClosed() { events += "closed" }
        override fun onInterShowed() { events += "showed" }
    }

    @Test
    fun interChain_triesTheLastIdFirstAndReportsOnlyWhenAllFail() {
        // With no fill, AdHelper(true) logs ids 2, 1 and 0 in that order, and the callback hears
        // closed and then failed only after the last one fails.
        AdHelper(true).initInterAds(activity, callback)
        host.idle(100)
        val tried = ShadowLog.getLogsForTag(AdHelper.TAG).map { it.msg }.filter { it.startsWith("initInterAd ") }
        assertEquals(listOf("initInterAd 2", "initInterAd 1", "initInterAd 0"), tried)
        assertEquals(listOf("closed", "failed"), events)
        events.clear()
        // Under the same conditions, AdHelper(false) reports only loaded.
        AdHelper(false).initInterAds(activity, callback)
        host.idle(100)
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun interShownWhilePaused_waitsForResume() {
        MobileAds.setFill(true)
        val adHelper = AdHelper(true)
        // Paused before loading, so no callback fires, not even loaded.
        adHelper.setResume(false, activity)
        adHelper.initInterAds(activity, callback)
        host.idle(100)
        assertEquals(emptyList<String>(), events)
        adHelper.setResume(true, activity)
        // Resuming releases the held ad, and loaded, showed and closed then arrive in that order.
        host.run(activity, 100)
        assertEquals(listOf("loaded", "showed", "closed"), events)
    }

    @Test
    fun reward_showsOnceThenReloads() {
        MobileAds.setFill(true)
        val adHelper = AdHelper()
        var rewards = 0
        val rewardCallback = object : AdRewardCallback {
            override fun onReward() { rewards++ }
        }
        adHelper.initRewardAds(activity, R.string.reward_all_1, R.string.reward_all_2, R.string.reward_all_3)
        host.idle(100)
        // True means an ad was ready and was shown.
        assertTrue(adHelper.showReward(activity, rewardCallback))
        // The shown ad is gone; its reload finds no fill, so the next show asks for another.
        MobileAds.setFill(false)
        host.run(activity, 100)
        assertFalse(adHelper.showReward(activity, rewardCallback))
        MobileAds.setFill(true)
        host.idle(100)
        assertTrue(adHelper.showReward(activity, rewardCallback))
        host.run(activity, 100)
        // Two ads shown give two rewards; the show that returned false granted nothing.
        assertEquals(2, rewards)
    }
}
