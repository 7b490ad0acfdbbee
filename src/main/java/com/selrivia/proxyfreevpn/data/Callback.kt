/*
 * Receives the outcome of a proxy request: either the parsed proxy or an error.
 */
package com.selrivia.proxyfreevpn.data

import com.selrivia.proxyfreevpn.model.Proxy

interface Callback {
    fun onLoad(proxy: Proxy)
    fun onError()
}
