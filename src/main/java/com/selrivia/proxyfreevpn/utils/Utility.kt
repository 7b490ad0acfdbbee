/*
 * Copies a Profile's proxy fields into the extras SocksVpnService reads and starts the service
 * with them; the service then replaces any tunnel that is running.
 */
package com.selrivia.proxyfreevpn.utils

import android.content.Context
import android.content.Intent

import com.selrivia.proxyfreevpn.model.Profile
import com.selrivia.proxyfreevpn.service.SocksVpnService

object Utility {

    fun startVpn(context: Context, profile: Profile) {
        val intent = Intent(context, SocksVpnService::class.java)
            .putExtra(SocksVpnService.EXTRA_SERVER, profile.server)
            .putExtra(SocksVpnService.EXTRA_PORT, profile.port)
            .putExtra(SocksVpnService.EXTRA_USERPW, profile.isUserpw)
            .putExtra(SocksVpnService.EXTRA_USERNAME, profile.username)
            .putExtra(SocksVpnService.EXTRA_PASSWORD, profile.password)
        // A plain startService; the service calls startForeground itself once the tunnel is set
        // up.
        context.startService(intent)
    }
}
