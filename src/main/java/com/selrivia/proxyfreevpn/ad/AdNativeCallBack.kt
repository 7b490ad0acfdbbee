/*
 * Listener for AdHelper's native ad results; both methods default to no-ops.
 */
package com.selrivia.proxyfreevpn.ad

import com.google.android.gms.ads.nativead.NativeAd

interface AdNativeCallBack {
    fun onNativeLoaded(nativeAd: NativeAd) {}
    fun onNativeFailed() {}
}
