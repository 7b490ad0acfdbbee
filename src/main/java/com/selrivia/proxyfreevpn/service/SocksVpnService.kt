/*
 * Each start intent closes any current tunnel, builds a VPN interface that routes all IPv4 traffic
 * to one local address and DNS server, and hands its descriptor to Tun2Socks with the proxy's
 * address and login. A main-thread tick then runs every second. The traffic measurer writes speeds
 * from its own thread into volatile fields that the tick's notification reads. Clients that bind
 * with any action other than the VpnService one get the IVpnService binder, which reports whether
 * a tunnel is open or stops it. Every start and stop is announced by a local broadcast under the
 * class's simple name.
 */
package com.selrivia.proxyfreevpn.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.IVpnService
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.data.DataRepository
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.utils.AndroidUtils
import com.selrivia.proxyfreevpn.utils.NetworkUtils
import com.selrivia.proxyfreevpn.utils.traffik.ITrafficSpeedListener
import com.selrivia.proxyfreevpn.utils.traffik.TrafficSpeedMeasurer

import javax.inject.Inject

import tun2socks.Tun2Socks

/**
 * Runs the tunnel through the SOCKS proxy given in the start intent, spends the VPN time budget
 * while it runs and stops when the budget is gone.
 */
class SocksVpnService : VpnService(), ITrafficSpeedListener {

    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var repository: DataRepository

    /**
     * Set while a tunnel is open; the binder's isRunning is true only when this is non-null.
     */
    private var tunInterface: ParcelFileDescriptor? = null
    private val handler = Handler(Looper.getMainLooper())
    private val trafficSpeedMeasurer = TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)

    /**
     * Written by the measurer's thread and read on the main thread when the notification is built,
     * hence volatile.
     */
    @Volatile
    private var upStream = 0.0

    @Volatile
    private var downStream = 0.0

    /**
     * Returned to clients that bind without the VpnService action.
     */
    private val binder = object : IVpnService.Stub() {
        override fun isRunning(): Boolean {
            return tunInterface != null
        }

        override fun stop() {
            stopTunnel()
        }
    }

    // Once a second: spends a second of the budget and shows the speeds
    private val tick = object : Runnable {
        override fun run() {
            // maxOf keeps the stored budget from going below zero. For example, 1 second left
            // becomes 0 and closes the tunnel, and a budget already at 0 stays 0 and closes it on
            // this tick.
            val secondsLeft = maxOf(keyStorage.countSeconds - 1, 0L)
            keyStorage.countSeconds = secondsLeft
            // Stopping returns before the tick is posted again, so the tick ends with the tunnel.
            if (secondsLeft == 0L) {
                stopTunnel()
                return
            }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posting again under the same id replaces the foreground notification, refreshing the
            // speeds it shows.
            notificationManager.notify(NOTIFICATION_ID, notification())
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        (application as App).component.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without an intent there is no proxy to use, so nothing is started.
        if (intent == null) {
            return START_NOT_STICKY
        }
        // A new start while running (a fix) replaces the tunnel with one through the new proxy.
        closeTunnel()
        tunInterface = Builder()
            .addAddress(VPN_ADDRESS, 32)
            .addRoute("0.0.0.0", 0)
            .addDnsServer(VPN_DNS)
            .setSession(getString(R.string.app_name))
            .establish()
        val isUserpw = intent.getBooleanExtra(EXTRA_USERPW, false)
        // A missing server becomes an empty string and a missing port 0; without the login flag,
        // empty strings replace the username and password.
        Tun2Socks.start(
            tunInterface,
            intent.getStringExtra(EXTRA_SERVER) ?: "",
            intent.getIntExtra(EXTRA_PORT, 0),
            if (isUserpw) intent.getStringExtra(EXTRA_USERNAME) ?: "" else "",
            if (isUserpw) intent.getStringExtra(EXTRA_PASSWORD) ?: "" else ""
        )
        // The notification shows whatever speeds the fields still hold until the measurer's first
        // report a second later.
        startForeground(NOTIFICATION_ID, notification())
        trafficSpeedMeasurer.registerListener(this)
        trafficSpeedMeasurer.startMeasuring()
        // closeTunnel has already removed the tick, so only a single tick is scheduled however
        // many starts arrive.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, 1000)
        broadcast("start")
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with the VpnService action and needs the base class's binder; every
        // other bind gets the app's IVpnService binder.
        if (intent?.action == SERVICE_INTERFACE) {
            return super.onBind(intent)
        }
        return binder
    }

    override fun onTrafficSpeedMeasured(upStream: Double, downStream: Double) {
        this.upStream = upStream
        this.downStream = downStream
    }

    private fun notification() = AndroidUtils.getGeneralNotification(
        this,
        NetworkUtils.parseSpeed(upStream, true),
        NetworkUtils.parseSpeed(downStream, true)
    )

    /**
     * Tears down the tunnel without stopping the service, so onStartCommand can open the next
     * tunnel. stopTunnel adds the foreground removal, the stop broadcast and stopSelf.
     */
    private fun closeTunnel() {
        handler.removeCallbacks(tick)
        // Only sampling stops; the measurer keeps this service as its listener.
        trafficSpeedMeasurer.stopMeasuring()
        Tun2Socks.stop()
        tunInterface?.close()
        tunInterface = null
    }

    private fun stopTunnel() {
        closeTunnel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        broadcast("stop")
        stopSelf()
    }

    private fun broadcast(update: String) {
        // Receivers register for the action TAG and read the extra "update", which is "start" or
        // "stop".
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(TAG).putExtra("update", update))
    }

    companion object {
        /**
         * Also used as the action of the local broadcasts.
         */
        val TAG: String = SocksVpnService::class.java.simpleName
        const val EXTRA_SERVER = "server"
        const val EXTRA_PORT = "port"
        const val EXTRA_USERPW = "userpw"
        const val EXTRA_USERNAME = "username"
        const val EXTRA_PASSWORD = "password"
        private const val NOTIFICATION_ID = 1
        private const val VPN_ADDRESS = "10.8.0.2"
        private const val VPN_DNS = "1.1.1.1"
    }
}
