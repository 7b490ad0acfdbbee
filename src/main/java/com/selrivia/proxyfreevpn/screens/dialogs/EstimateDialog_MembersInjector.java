/*
 * Fills an EstimateDialog's keyStorage field from a Dagger Provider of KeyStorage. create and the
 * constructor only store the provider. Each injectMembers call then fetches a value and sets it
 * through the static injectKeyStorage, which can also be called on its own.
 */
package com.selrivia.proxyfreevpn.screens.dialogs;

import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EstimateDialog_MembersInjector implements MembersInjector<EstimateDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public EstimateDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<EstimateDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new EstimateDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(EstimateDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(EstimateDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
