/*
 * Base for screens that, on every resume, open ReopenActivity when the shared App flag is set and
 * then clear that flag.
 */
package com.selrivia.proxyfreevpn.screens.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.screens.activities.ReopenActivity

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (App.IS_NEED_SHOW_INTERSITIAL) {
            startActivity(Intent(this, ReopenActivity::class.java))
        }
        // The flag is cleared whether or not it was set, so after one screen reacts, later resumes
        // do nothing until it is set again.
        App.IS_NEED_SHOW_INTERSITIAL = false
    }
}
