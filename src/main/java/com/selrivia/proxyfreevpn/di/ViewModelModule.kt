/*
 * Makes ViewModelFactory the app's ViewModelProvider.Factory and puts MainViewModel into the map
 * that the factory reads.
 */
package com.selrivia.proxyfreevpn.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.selrivia.proxyfreevpn.screens.view_model.MainViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory


    /**
     * Each new view model needs a method like this one, or the factory throws when asked for it.
     */
    @ViewModelKey(MainViewModel::class)
    @Binds
    @IntoMap
    internal abstract fun mainViewModel(mainViewModel: MainViewModel): ViewModel
}
