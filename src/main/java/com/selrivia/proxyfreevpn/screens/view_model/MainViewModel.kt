package com.selrivia.proxyfreevpn.screens.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.selrivia.proxyfreevpn.data.Callback
import com.selrivia.proxyfreevpn.data.DataRepository
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.model.Proxy
import com.selrivia.proxyfreevpn.model.Status

import javax.inject.Inject

class MainViewModel @Inject constructor(private val repository: DataRepository, private val keyStorage: KeyStorage) : ViewModel() {

    companion object {
        val TAG: String = "javaClass"
    }

    val statusLiveData = MutableLiveData<String>()
    val proxyConfigLiveData = MutableLiveData<Proxy>()


    fun load() {
        // A stored count of zero means the time is used up, so no config is requested at all.
        if (keyStorage.getCountSeconds() == 0L) {
            statusLiveData.postValue(Status.TIME_OVER)
        } else {
            statusLiveData.postValue(Status.LOADING)
            // The request is tagged with TAG so onCleared can cancel it. postValue works from
            // whatever thread the callback runs on.
            repository.getProxyConfig("", object : Callback {
                override fun onLoad(proxy: Proxy) {
                    proxyConfigLiveData.postValue(proxy)
                    statusLiveData.postValue(Status.LOADED)
                }

                override fun onError() {
                    statusLiveData.postValue(Status.ERROR_NO_INTERNET)
                }
            }, TAG)
        }
    }


    /**
     * Cancels the requests that load() started under TAG.
     */
    override fun onCleared() {
        repository.cancel(TAG)
    }
}
