/*
 * Provides one request queue, one KeyStorage and one DataRepository for the whole graph, with the
 * repository built from the other two.
 */
package com.selrivia.proxyfreevpn.di

import android.app.Application

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.orhanobut.hawk.Hawk
import com.selrivia.proxyfreevpn.data.DataRepository
import com.selrivia.proxyfreevpn.data.KeyStorage

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class MainModule(private val context: Application) {
    /**
     * Hawk is set up as soon as the module is constructed, so it is ready before any provider
     * below runs.
     */
    init {
        Hawk.init(context).build()
    }

    @Provides
    @Singleton
    internal fun provideRepository(
        requestQueue: RequestQueue,
        keyStorage: KeyStorage
    ): DataRepository {
        // Dagger passes in the queue and key storage from the providers below, so the repository
        // shares those same single instances.
        return DataRepository(requestQueue, keyStorage)
    }

    @Provides
    @Singleton
    fun provideKeyStorage(): KeyStorage {
        return KeyStorage(context)
    }

    @Provides
    @Singleton
    fun provideRequestQueue(): RequestQueue {
        return Volley.newRequestQueue(context)
    }
}
