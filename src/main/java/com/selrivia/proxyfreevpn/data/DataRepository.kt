/*
 * Turns the proxy server's two JSON endpoints into app objects. getCountries wraps the countries
 * request in an RxJava Single, while getProxyConfig reports through a Callback and tags its
 * request so that cancel can drop it. The proxy request's query comes from the selection and last
 * proxy id held in KeyStorage, so what it asks for depends on what other code stored there before.
 * Both paths catch JSONException from a missing or mistyped field and report it as an error
 * instead of throwing.
 */
package com.selrivia.proxyfreevpn.data

import android.net.Uri

import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.selrivia.proxyfreevpn.model.CountryServer
import com.selrivia.proxyfreevpn.model.Proxy
import com.selrivia.proxyfreevpn.model.ServerItem

import io.reactivex.Single

import org.json.JSONException

/**
 * Reaches the proxy server through the shared Volley queue. Volley delivers on the main thread,
 * so results arrive there.
 */
class DataRepository(private val requestQueue: RequestQueue, private val keyStorage: KeyStorage) {

    /**
     * Each country object becomes a CountryServer, and each of its servers becomes a ServerItem
     * that copies the country's name and locale and has a last flag of false. The request is
     * queued inside create, so nothing is sent until the Single is subscribed, and each
     * subscription sends its own request.
     */
    fun getCountries(): Single<List<CountryServer>> {
        return Single.create { emitter ->
            val request = JsonArrayRequest(keyStorage.serverUrl + "countries", { countries ->
                try {
                    emitter.onSuccess((0 until countries.length()).map { i ->
                        val country = countries.getJSONObject(i)
                        val name = country.getString("name")
                        val locale = country.getString("locale")
                        val servers = country.getJSONArray("servers")
                        CountryServer(
                            name,
                            locale,
                            serverItems = ArrayList((0 until servers.length()).map { j ->
                                val server = servers.getJSONObject(j)
                                ServerItem(
                                    name,
                                    locale,
                                    server.getString("city"),
                                    server.getInt("id"),
                                    server.getInt("latency"),
                                    false
                                )
                            })
                        )
                    })
                } catch (e: JSONException) {
                    // tryOnError ignores the error if the subscriber has already disposed, so a
                    // late parse failure is not raised as an undeliverable error.
                    emitter.tryOnError(e)
                }
            }, { error -> emitter.tryOnError(error) })
            // Disposing the subscription cancels the Volley request, so its listeners are not
            // called after disposal.
            emitter.setCancellable { request.cancel() }
            requestQueue.add(request)
        }
    }

    /**
     * An empty country leaves the choice to the stored selection: the server if one is stored,
     * else the country, else the server's first country.
     */
    fun getProxyConfig(country: String, callback: Callback, tag: String) {
        val url = Uri.parse(keyStorage.serverUrl + "proxy").buildUpon()
        val serverItem = keyStorage.serverItem
        val countryServer = keyStorage.countryServer
        // The first true branch wins, so an explicit country outranks any stored server. For
        // example, country "" with a stored server of id 5 gives proxy?server=5&last=…, while
        // country "us" gives country=us whatever is stored.
        when {
            country.isNotEmpty() -> url.appendQueryParameter("country", country)
            serverItem != null -> url.appendQueryParameter("server", serverItem.id.toString())
            countryServer != null -> url.appendQueryParameter("country", countryServer.locale)
        }
        // Sent on every request so the server can hand out the proxy after this one; DataTest
        // shows the us country with last id 5 giving proxy 6.
        url.appendQueryParameter("last", keyStorage.proxyId)
        val request = JsonObjectRequest(url.toString(), null, { proxy ->
            try {
                callback.onLoad(
                    Proxy(
                        proxy.getString("address"),
                        proxy.getInt("port"),
                        proxy.getString("username"),
                        proxy.getString("password"),
                        proxy.getString("id")
                    )
                )
            } catch (e: JSONException) {
                // A missing or mistyped field ends in onError, the same outcome as a network
                // failure.
                callback.onError()
            }
        }, { callback.onError() })
        // The tag lets cancel(tag) drop this request together with any others that share the tag;
        // a cancelled request does not reach the callback.
        request.tag = tag
        requestQueue.add(request)
    }

    /**
     * Cancels every queued or running request with this tag; requests from getCountries carry no
     * tag and are left alone.
     */
    fun cancel(tag: String) {
        requestQueue.cancelAll(tag)
    }
}
