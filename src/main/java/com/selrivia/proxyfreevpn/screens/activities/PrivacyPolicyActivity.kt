/*
 * Shows the privacy policy layout; all other behaviour comes from BaseActivity.
 */
package com.selrivia.proxyfreevpn.screens.activities

import android.os.Bundle

import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.screens.base.BaseActivity

class PrivacyPolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
