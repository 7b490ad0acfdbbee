/*
 * Dagger singleton component that builds the app's object graph from MainModule and
 * ViewModelModule and injects it into the application, activities, dialogs, fragments and the VPN
 * service. The builder must get the Application and a MainModule before build() is called. Each
 * inject method fills the injected fields of one concrete class, so a new screen or service needs
 * its own entry here.
 */
package com.selrivia.proxyfreevpn.di

import android.app.Application

import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.screens.activities.MainActivity
import com.selrivia.proxyfreevpn.screens.activities.ReopenActivity
import com.selrivia.proxyfreevpn.screens.activities.StartActivity
import com.selrivia.proxyfreevpn.screens.dialogs.EstimateDialog
import com.selrivia.proxyfreevpn.screens.dialogs.WatchAdDialog
import com.selrivia.proxyfreevpn.screens.fragments.ProxiesFragment
import com.selrivia.proxyfreevpn.screens.fragments.ProxyFragment
import com.selrivia.proxyfreevpn.screens.fragments.SettingsFragment
import com.selrivia.proxyfreevpn.service.SocksVpnService

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [MainModule::class, ViewModelModule::class])
interface AppComponent {

    @Component.Builder
    interface Builder {

        /**
         * The Application passed here can be injected anywhere in the graph without any module
         * providing it.
         */
        @BindsInstance
        fun withApplication(application: Application): Builder

        fun mainModule(mainModule: MainModule): Builder

        fun build(): AppComponent
    }

    fun inject(app: App)

    fun inject(mainActivity: MainActivity)
    fun inject(reopenActivity: ReopenActivity)
    fun inject(startActivity: StartActivity)

    fun inject(estimateDialog: EstimateDialog)
    fun inject(watchAdDialog: WatchAdDialog)

    fun inject(proxiesFragment: ProxiesFragment)
    fun inject(proxyFragment: ProxyFragment)
    fun inject(settingsFragment: SettingsFragment)

    fun inject(socksVpnService: SocksVpnService)
}
