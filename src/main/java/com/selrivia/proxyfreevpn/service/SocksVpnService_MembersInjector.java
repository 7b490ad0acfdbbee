/*
 * Sets a SocksVpnService's keyStorage and repository fields from two Dagger providers kept at
 * construction. Each injectMembers call fetches one value from each provider and hands it to the
 * matching static setter.
 */
package com.selrivia.proxyfreevpn.service;

import com.selrivia.proxyfreevpn.data.DataRepository;
import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocksVpnService_MembersInjector implements MembersInjector<SocksVpnService> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<DataRepository> repositoryProvider;

  public SocksVpnService_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> repositoryProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SocksVpnService> create(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> repositoryProvider) {
    return new SocksVpnService_MembersInjector(keyStorageProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SocksVpnService instance) {
    // keyStorage is set before repository. Both values come from fresh Provider.get calls, so
    // sharing them with other components depends on the provider's scope.
    injectKeyStorage(instance, keyStorageProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectKeyStorage(SocksVpnService instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  /**
   * Writes the field directly, so the repository field must stay visible to this package.
   */
  public static void injectRepository(SocksVpnService instance, DataRepository repository) {
    instance.repository = repository;
  }
}
