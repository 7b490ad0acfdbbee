/*
 * Sets up the application process: it lazily builds the dependency graph and injects this object,
 * starts Yandex metrics and Firebase analytics, and starts the ads SDK before loading reward ads.
 * A lifecycle observer keeps the companion flags current, so other code can read whether the app
 * is visible and whether an interstitial is due.
 */
package com.selrivia.proxyfreevpn

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.selrivia.proxyfreevpn.ad.AdHelper
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.di.AppComponent
import com.selrivia.proxyfreevpn.di.DaggerAppComponent
import com.selrivia.proxyfreevpn.di.MainModule
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import javax.inject.Inject

class App : Application() {

    @Inject
    lateinit var keyStorage: KeyStorage

    var adHelper = AdHelper()

    /**
     * Built on first access, which is the inject call in onCreate, so the graph exists before
     * keyStorage is filled.
     */
    val component: AppComponent by lazy {
        DaggerAppComponent.builder()
            .withApplication(this)
            .mainModule(MainModule(this))
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Has to run before anything reads keyStorage, since reading an unset lateinit property
        // throws.
        component.inject(this)

        activateMetrics()

        FirebaseApp.initializeApp(this)
        Firebase.analytics

        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())

        try {
            // WebView needs its own data directory in processes other than the main one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = getProcessName(this)
                // The main process name equals the package name, so only secondary processes get a
                // suffix. A null name would throw at !! and be swallowed by the catch below.
                if (packageName != processName) {
                    WebView.setDataDirectorySuffix(processName!!)
                }
            }
        } catch (ignored: Throwable) {
        }

        // Reward ads are requested only after the ads SDK reports initialization, using three ad
        // unit string resources.
        MobileAds.initialize(this) { initializationStatus ->
            adHelper.initRewardAds(
                this,
                R.string.reward_all_1,
                R.string.reward_all_2,
                R.string.reward_all_3,
            )
        }
    }

    fun activateMetrics() {
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex))
            .build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    class ApplicationObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            APP_IS_IN_FOREGROUND = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            APP_IS_IN_FOREGROUND = false
            // Every move to the background sets this flag, and it stays set until other code
            // clears it.
            IS_NEED_SHOW_INTERSITIAL = true
        }
    }

    private fun getProcessName(context: Context?): String? {
        if (context == null) return null

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Finds the entry matching this pid, and returns null when no entry matches.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    companion object {
        var APP_IS_IN_FOREGROUND = false
        var IS_NEED_SHOW_INTERSITIAL = false
    }
}
