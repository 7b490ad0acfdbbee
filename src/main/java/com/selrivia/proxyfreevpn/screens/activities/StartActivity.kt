/*
 * Animates the progress circle to 100. When the listener reports 100, it opens MainActivity with
 * the service-running flag false and finishes, so back does not return to the splash.
 */
package com.selrivia.proxyfreevpn.screens.activities

import android.os.Bundle

import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.screens.base.BaseActivity
import com.selrivia.proxyfreevpn.screens.interfaces.ProgressListener
import com.selrivia.proxyfreevpn.view.CircleProgressBar

import javax.inject.Inject

/**
 * The splash screen: fills the progress circle, then opens the home screen.
 */
class StartActivity : BaseActivity(), ProgressListener {

    @Inject
    lateinit var keyStorage: KeyStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        findViewById<CircleProgressBar>(R.id.cpbProgress).setProgress(100, this)
    }

    override fun onProgressChange(progress: Int) {
        // Progress reports below 100 do nothing.
        if (progress == 100) {
            startActivity(MainActivity.makeIntent(this, false))
            finish()
        }
    }
}
