/*
 * Sets a ReopenActivity's keyStorage field from a Dagger Provider of KeyStorage kept at
 * construction. Each injectMembers call fetches a value and hands it to the static
 * injectKeyStorage. That setter writes the field directly, so the field must stay visible to this
 * package.
 */
package com.selrivia.proxyfreevpn.screens.activities;

import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReopenActivity_MembersInjector implements MembersInjector<ReopenActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public ReopenActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<ReopenActivity> create(Provider<KeyStorage> keyStorageProvider) {
    return new ReopenActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(ReopenActivity instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(ReopenActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
