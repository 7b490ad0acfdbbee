/*
 * Builds MainViewModel objects for Dagger from a DataRepository provider and a KeyStorage
 * provider. get reads both providers and passes the values to newInstance, which calls the
 * MainViewModel constructor.
 */
package com.selrivia.proxyfreevpn.screens.view_model;

import com.selrivia.proxyfreevpn.data.DataRepository;
import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainViewModel_Factory(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public MainViewModel get() {
    // Each get call returns a new MainViewModel, but the repository and key storage inside it are
    // whatever the providers give.
    return newInstance(repositoryProvider.get(), keyStorageProvider.get());
  }

  public static MainViewModel_Factory create(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new MainViewModel_Factory(repositoryProvider, keyStorageProvider);
  }

  /**
   * Argument order matches the MainViewModel constructor: repository first, then keyStorage.
   */
  public static MainViewModel newInstance(DataRepository repository, KeyStorage keyStorage) {
    return new MainViewModel(repository, keyStorage);
  }
}
