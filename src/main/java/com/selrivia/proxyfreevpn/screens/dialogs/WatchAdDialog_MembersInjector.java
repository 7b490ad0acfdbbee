/*
 * Fills a WatchAdDialog's keyStorage field from a Dagger Provider of KeyStorage, kept from
 * construction. Each injectMembers call fetches a value and passes it to the static
 * injectKeyStorage, which writes the field directly, so the field must stay visible to this
 * package.
 */
package com.selrivia.proxyfreevpn.screens.dialogs;

import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WatchAdDialog_MembersInjector implements MembersInjector<WatchAdDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public WatchAdDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<WatchAdDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new WatchAdDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(WatchAdDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(WatchAdDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
