/*
 * Builds the bottom bar from NavigationMenuItem at runtime and switches screens through
 * showScreen, which adds a screen the first time its tag is asked for and otherwise toggles
 * visibility. It also acts for the home and list screens, which call back into it to open the
 * list, refresh the proxy, and show or hide the connecting dialog. The VPN consent result and the
 * back key are routed here too. makeIntent is how other activities open it, with the flag the home
 * screen reads when it is created.
 */
package com.selrivia.proxyfreevpn.screens.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.data.DataRepository
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.model.NavigationMenuItem
import com.selrivia.proxyfreevpn.screens.base.BaseActivity
import com.selrivia.proxyfreevpn.screens.dialogs.ConnectToVpnDialog
import com.selrivia.proxyfreevpn.screens.dialogs.EstimateDialog
import com.selrivia.proxyfreevpn.screens.fragments.ProxiesFragment
import com.selrivia.proxyfreevpn.screens.fragments.ProxyFragment
import com.selrivia.proxyfreevpn.screens.fragments.SettingsFragment

import javax.inject.Inject

/**
 * Holds the three screens of the bottom bar. Each is added once and then only shown or hidden,
 * so the home screen keeps its state and its service binding.
 */
class MainActivity : BaseActivity(), ProxyFragment.OnFragmentListener,
    ProxiesFragment.OnFragmentListener {

    @Inject
    lateinit var repository: DataRepository

    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * Non-null only while the connecting dialog is shown, so repeated showLoading calls do not
     * stack dialogs.
     */
    private var connectToVpnDialog: ConnectToVpnDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as App).component.inject(this)
        // Injection runs before super.onCreate, so fragments restored during super.onCreate
        // already find the fields set.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bottomBar = findViewById<LinearLayout>(R.id.llBottomBar)
        for (item in NavigationMenuItem.values()) {
            val icon = AppCompatImageView(this)
            icon.setImageResource(item.imageResId)
            // The tag lets the icon be found by its screen tag, as AdsTest does with
            // findViewWithTag.
            icon.tag = item.tag
            icon.setOnClickListener { showScreen(item.tag) }
            // A width of zero with weight 1 gives every icon an equal share of the bar.
            bottomBar.addView(
                icon,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            )
        }
        // After recreation the fragment manager restores the screens and their hidden state, so
        // adding home again would create a duplicate.
        if (savedInstanceState == null) {
            showScreen(HOME)
        }
    }

    private fun showScreen(tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        for (item in NavigationMenuItem.values()) {
            val fragment = supportFragmentManager.findFragmentByTag(item.tag)
            // Only the chosen screen is added or shown; every other screen that exists is hidden,
            // and screens never opened stay uncreated.
            if (item.tag == tag) {
                if (fragment == null) {
                    transaction.add(R.id.flContainer, createScreen(tag), tag)
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
        }
        // commitNow applies the change before returning, so callers such as updateProxy can find
        // the fragment by tag right after.
        transaction.commitNow()
    }

    private fun createScreen(tag: String) = when (tag) {
        // The home screen reads the flag from the activity's intent only at creation; later shows
        // reuse that same instance.
        HOME -> ProxyFragment.newInstance(
            intent.getBooleanExtra(ProxyFragment.KEY_SERVICE_RUNNING_AFTER_LAUNCH, false)
        )
        LIST -> ProxiesFragment()
        else -> SettingsFragment()
    }

    override fun openList() {
        showScreen(LIST)
    }

    override fun updateProxy() {
        // showScreen creates and commits home synchronously if it is missing, so the lookup and
        // cast below find it.
        showScreen(HOME)
        (supportFragmentManager.findFragmentByTag(HOME) as ProxyFragment).updateProxy()
    }

    override fun showLoading() {
        if (connectToVpnDialog == null) {
            connectToVpnDialog = ConnectToVpnDialog()
            connectToVpnDialog!!.show(supportFragmentManager, ConnectToVpnDialog.TAG)
        }
    }

    override fun hideLoading() {
        connectToVpnDialog?.dismiss()
        connectToVpnDialog = null
    }

    // The VPN consent is asked for by the activity, so its answer is handed on to the home screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes stop here; if no home screen exists, the ?. call drops the result.
        if (requestCode == ProxyFragment.REQUEST_VPN) {
            supportFragmentManager.findFragmentByTag(HOME)
                ?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // While the rating flag is set, back shows the rating dialog instead of leaving; the
        // activity closes normally only once the flag is cleared.
        if (keyStorage.isNeedShowRate) {
            EstimateDialog().show(supportFragmentManager, EstimateDialog.TAG)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val HOME = "home"
        private const val LIST = "list"

        /**
         * StartActivity passes false here.
         */
        fun makeIntent(context: Context, isServiceRunningAfterLaunch: Boolean): Intent {
            return Intent(context, MainActivity::class.java)
                .putExtra(ProxyFragment.KEY_SERVICE_RUNNING_AFTER_LAUNCH, isServiceRunningAfterLaunch)
        }
    }
}
