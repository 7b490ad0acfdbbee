/*
 * Fills a MainActivity's repository and keyStorage fields from two Dagger providers held since
 * construction or create. Each injectMembers call asks both providers for a value and passes it to
 * the matching static setter, repository first and keyStorage second. The static setters can also
 * be called directly to set a chosen value.
 */
package com.selrivia.proxyfreevpn.screens.activities;

import com.selrivia.proxyfreevpn.data.DataRepository;
import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainActivity_MembersInjector(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DataRepository> repositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    return new MainActivity_MembersInjector(repositoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Provider.get runs on every injection, so whether separate activities share one
    // DataRepository depends on how that provider is scoped.
    injectRepository(instance, repositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectRepository(MainActivity instance, DataRepository repository) {
    instance.repository = repository;
  }

  public static void injectKeyStorage(MainActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
