/*
 * Creates view models by looking up the requested class in a Dagger-built map of providers and
 * returning a fresh result from that provider.
 */
package com.selrivia.proxyfreevpn.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory @Inject constructor(
    private val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The lookup matches the exact class only, so a class without a ViewModelKey binding, even
        // a subclass of one that has it, throws below.
        val creator = viewModels[modelClass]
        if (creator == null) {
            throw IllegalArgumentException("model class $modelClass not found")
        }
        return creator.get() as T
    }
}
