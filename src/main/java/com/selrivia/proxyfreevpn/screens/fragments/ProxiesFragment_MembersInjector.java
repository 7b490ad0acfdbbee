/*
 * Sets a ProxiesFragment's dataRepository and keyStorage fields from two Dagger providers stored
 * by the constructor or create. injectMembers asks each provider for a value and passes it to the
 * matching static setter.
 */
package com.selrivia.proxyfreevpn.screens.fragments;

import com.selrivia.proxyfreevpn.data.DataRepository;
import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProxiesFragment_MembersInjector implements MembersInjector<ProxiesFragment> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public ProxiesFragment_MembersInjector(Provider<DataRepository> dataRepositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<ProxiesFragment> create(
      Provider<DataRepository> dataRepositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    return new ProxiesFragment_MembersInjector(dataRepositoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(ProxiesFragment instance) {
    // dataRepository is set before keyStorage, and each provider is read once per call. A fragment
    // that is injected again gets fresh values only if the providers are unscoped.
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  /**
   * Writes the field directly, so the dataRepository field must stay visible to this package; the
   * setter can also be called without a provider.
   */
  public static void injectDataRepository(ProxiesFragment instance,
      DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectKeyStorage(ProxiesFragment instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
