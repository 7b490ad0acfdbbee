package com.selrivia.proxyfreevpn

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.selrivia.proxyfreevpn.screens.activities.MainActivity
import com.selrivia.proxyfreevpn.screens.activities.StartActivity
import com.selrivia.proxyfreevpn.screens.fragments.ProxyFragment
import com.selrivia.proxyfreevpn.service.SocksVpnService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import proxyserver.ProxyServer
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

/**
 * Robolectric is the app's host: this rule does the system's part and no more. It runs the proxy
 * server replacement on the port that the app's setting names, grants the VPN consent when the
 * app asks for it, starts SocksVpnService when the app calls startService, hands the
 * running service's binder to the app's bindService, and runs a full-screen ad that the app
 * starts over the activity in front of it.
 */
class Host : ExternalResource() {
    /**
     * The application that every test in this rule drives; the proxy server, service and ad flow
     * all hang off it.
     */
    val app = RuntimeEnvironment.getApplication()!!
    var service: ServiceController<SocksVpnService>? = null
    private var server: ProxyServer? = null
    private val component = ComponentName(app, SocksVpnService::class.java)
    /**
     * Connections that already got the running service's binder. It is cleared when a new service
     * starts, so each bound connection is handed the new binder once.
     */
    private val connected = mutableSetOf<Any>()
    /**
     * Every activity built here, in order, so an ad can pause the last one that is not finishing.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    override fun before() {
        startServer()
        // As on a device, bindService with flag 0 connects only once the service runs.
        shadowOf(app).declareComponentUnbindable(component)
    }

    override fun after() {
        stopServer()
        // MobileAds and App keep static state. Without this reset, fill turned on in one test
        // would carry into the next.
        MobileAds.setFill(false)
        App.IS_NEED_SHOW_INTERSITIAL = false
    }

    fun startServer() {
        val port = Uri.parse(app.getString(R.string.server_url)).port
        server = ProxyServer.start(port, Paths.get("stubs/server/servers.csv"))
    }

    fun stopServer() {
        server?.stop()
        server = null
    }

    /** Opens the app from its launcher icon and runs it through the splash to the home screen. */
    fun launch(duringSplash: (StartActivity) -> Unit = {}): MainActivity {
        // The splash runs for up to 5 simulated seconds. The intent it then starts is used to
        // build MainActivity, as the system would.
        val splash = build(StartActivity::class.java, Intent(Intent.ACTION_MAIN))
        duringSplash(splash.setup().get())
        idle(5000)
        return build(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Opens the home screen as the VPN notification does, without auto-connect. */
    fun open(): MainActivity {
        return build(MainActivity::class.java, MainActivity.makeIntent(app, true)).setup().get()
    }

    /** Builds an activity as the system starts it; an ad that it starts pauses it. */
    fun <T : Activity> build(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { controllers += it }

    fun home(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("home") as ProxyFragment

    /** Runs the main looper (and Volley's threads) for a while, doing the system's part. */
    fun run(activity: Activity, millis: Long) {
        // Each step is 100 simulated ms plus 20 real ms, so background threads can post their
        // results. For example, 4000 ms is 40 steps and about 0.8 s of wall time. A remainder
        // under 100 ms is dropped.
        for (step in 0 until millis / 100) {
            Thread.sleep(20)
            idle(100)
            system(activity)
        }
    }

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)
    }

    private fun system(activity: Activity) {
        // The ad pauses the activity in front, shows, is closed at once, and that one resumes.
        val ad = shadowOf(app).peekNextStartedActivity()
        // This only peeks, so a started activity that is not an ad stays queued for the test to
        // read.
        if (ad?.component?.className == AdActivity::class.java.name) {
            shadowOf(app).nextStartedActivity
            // This throws NoSuchElementException if every built activity is finishing.
            val under = controllers.last { !it.get().isFinishing }
            under.pause()
            val shown = Robolectric.buildActivity(AdActivity::class.java, ad).setup()
            // Finishing before the pause makes AdActivity report the dismissal while the screen
            // under it is still paused.
            shown.get().finish()
            shown.pause()
            under.resume()
            shown.stop().destroy()
        }
        // Any activity started for a result, such as the VPN consent, is answered with RESULT_OK.
        shadowOf(activity).nextStartedActivityForResult?.let {
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, null)
        }
        // This drains every started service. Only SocksVpnService is started; other intents are
        // dropped. A second start replaces the controller.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component == component) {
                service = Robolectric.buildService(SocksVpnService::class.java, intent)
                    .create().startCommand(0, 1)
                connected.clear()
            }
        }
        val running = service ?: return
        // A service that called stopSelf is destroyed and forgotten, so later steps hand out no
        // binder.
        if (shadowOf(running.get()).isStoppedBySelf) {
            running.destroy()
            service = null
            return
        }
        // A connection that was unbound and bound again gets the binder again.
        connected.removeAll(shadowOf(app).unboundServiceConnections)
        val binder = running.get().onBind(Intent(app, SocksVpnService::class.java))
        // The loop runs over a copy, so binding from inside onServiceConnected cannot break the
        // iteration.
        for (connection in shadowOf(app).boundServiceConnections.toList()) {
            if (connected.add(connection)) {
                connection.onServiceConnected(component, binder)
            }
        }
    }
}
