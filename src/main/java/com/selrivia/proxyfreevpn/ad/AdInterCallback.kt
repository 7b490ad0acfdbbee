/*
 * Listener for AdHelper's interstitial events; empty defaults allow selective overrides.
 */
package com.selrivia.proxyfreevpn.ad

interface AdInterCallback {
    fun onInterLoaded() {}
    fun onInterFailed() {}
    fun onInterClosed() {}
    fun onInterShowed() {}
    fun onInterClicked() {}
}
