package com.selrivia.proxyfreevpn.screens.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills a ProxyFragment's keyStorage and viewModelFactory fields from two Dagger providers held
 * since construction. injectMembers fetches a KeyStorage and then a ViewModelProvider.Factory and
 * passes each to its own static setter. The fragment can then obtain its view models through that
 * factory.
 */
public final class ProxyFragment_MembersInjector implements MembersInjector<ProxyFragment> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ProxyFragment_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ProxyFragment> create(Provider<KeyStorage> keyStorageProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ProxyFragment_MembersInjector(keyStorageProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ProxyFragment instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
    // Fetches the factory on each injection. The fragment can only build view models through this
    // factory once the field has been set here.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectKeyStorage(ProxyFragment instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  /**
   * Any ViewModelProvider.Factory can be put in directly through this setter.
   */
  public static void injectViewModelFactory(ProxyFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
