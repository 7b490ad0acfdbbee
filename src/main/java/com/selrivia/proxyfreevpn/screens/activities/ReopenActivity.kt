/*
 * Loads the interstitial on creation and finishes itself when the ad closes or fails, which
 * returns the user to the activity beneath. AdHelper is told of each resume and pause because an
 * ad that loads while the activity is paused is held until resume, as AdHelperTest checks.
 */
package com.selrivia.proxyfreevpn.screens.activities

import android.os.Bundle

import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.ad.AdHelper
import com.selrivia.proxyfreevpn.ad.AdInterCallback
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.screens.base.BaseActivity

import javax.inject.Inject

/**
 * Shown when the app comes back from the background: an interstitial, then back to where the
 * user was.
 */
class ReopenActivity : BaseActivity(), AdInterCallback {

    @Inject
    lateinit var keyStorage: KeyStorage

    private val adHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reopen)
        adHelper.initInterAds(this, this)
    }

    override fun onResume() {
        super.onResume()
        // Resuming releases any interstitial that was held while the activity was paused.
        adHelper.setResume(true, this)
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, this)
    }

    override fun onInterClosed() {
        finish()
    }

    override fun onInterFailed() {
        finish()
    }
}
