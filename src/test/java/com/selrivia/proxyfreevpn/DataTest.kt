/*
 * Checks the data layer against the test host's local proxy server. It covers which proxy load()
 * reaches for a stored server, a stored country or neither, and that an unknown server or a
 * stopped server gives error_no_internet. It also checks that an empty budget gives time_over
 * without a request and that KeyStorage values persist across new instances. load() builds a fresh
 * MainViewModel on the activity's repository and storage, so each call sees whatever the test
 * stored just before.
 */
package com.selrivia.proxyfreevpn

import androidx.lifecycle.Observer
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.model.CountryServer
import com.selrivia.proxyfreevpn.model.Proxy
import com.selrivia.proxyfreevpn.model.ServerItem
import com.selrivia.proxyfreevpn.screens.activities.MainActivity
import com.selrivia.proxyfreevpn.screens.view_model.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class DataTest {
    @get:Rule
    val host = Host()

    private fun load(main: MainActivity): Pair<String?, Proxy?> {
        val viewModel = MainViewModel(main.repository, main.keyStorage)
        var proxy: Proxy? = null
        // observeForever needs no lifecycle owner; the latest proxy posted is kept and stays null
        // if none arrives.
        viewModel.proxyConfigLiveData.observeForever(Observer { proxy = it })
        viewModel.load()
        host.run(main, 1000)
        // Returns the status text with the last proxy posted, which is null when loading failed.
        return Pair(viewModel.statusLiveData.value, proxy)
    }

    /** Launches the app; auto-connect gives the budget and stores the first proxy's id. */
    private fun launched(): MainActivity {
        val main = host.launch()
        host.run(main, 4000)
        return main
    }

    @Test
    fun load_reachesTheStoredServerCountryAndNextProxy() {
        val main = launched()
        assertEquals("1", main.keyStorage.proxyId)
        main.keyStorage.serverItem = ServerItem("United States", "us", "Dallas", 5, 3, true)
        // Server id 5 yields user5 and pass5, so the stored server item decided the request.
        assertEquals(Pair("loaded", Proxy("127.0.0.1", 1085, "user5", "pass5", "5")), load(main))
        main.keyStorage.serverItem = null
        main.keyStorage.countryServer = CountryServer("United States", "us")
        main.keyStorage.proxyId = "5"
        // With only a country stored and last id 5, the server hands out 6.
        assertEquals("6", load(main).second!!.id)
        main.keyStorage.countryServer = null
        main.keyStorage.proxyId = "1"
        // With no selection at all, the next proxy simply follows last id 1.
        assertEquals("2", load(main).second!!.id)
    }

    @Test
    fun load_serverDownOrUnknownServerIsNoInternet() {
        val main = launched()
        // Server 99 is unknown to the test server, and the result matches that of a stopped
        // server.
        main.keyStorage.serverItem = ServerItem("Nowhere", "xx", "Atlantis", 99, 1, true)
        assertEquals(Pair("error_no_internet", null), load(main))
        main.keyStorage.serverItem = null
        host.stopServer()
        assertEquals(Pair("error_no_internet", null), load(main))
    }

    @Test
    fun load_emptyBudgetIsTimeOverWithoutAskingTheServer() {
        // The server is stopped before loading, so time_over shows that load() never reached it.
        val main = host.open()
        host.stopServer()
        assertEquals(Pair("time_over", null), load(main))
    }

    @Test
    fun keyStorage_valuesSurviveANewKeyStorage() {
        // A fresh KeyStorage reads the defaults: rating on and no country stored.
        val stored = KeyStorage(host.app)
        assertEquals(true, stored.isNeedShowRate)
        assertNull(stored.countryServer)
        stored.setNeedShowRate(false)
        stored.proxyId = "3"
        stored.countryServer = CountryServer("Netherlands", "nl", isSelected = true)
        stored.serverItem = ServerItem("Netherlands", "nl", "Amsterdam", 3, 3, true)
        val again = KeyStorage(host.app)
        assertFalse(again.isNeedShowRate)
        assertEquals("3", again.proxyId)
        assertEquals("nl", again.countryServer.locale)
        assertEquals(stored.serverItem, again.serverItem)
        // Setting null deletes the key, so a new instance reads null again.
        again.serverItem = null
        assertNull(KeyStorage(host.app).serverItem)
    }
}
