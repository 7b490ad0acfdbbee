/*
 * Gives a StartActivity its keyStorage field from a Dagger Provider stored when this injector is
 * built. injectMembers reads the provider again on each call and passes the result to the static
 * injectKeyStorage. That setter writes the field directly, so the field must stay visible to this
 * package.
 */
package com.selrivia.proxyfreevpn.screens.activities;

import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartActivity_MembersInjector implements MembersInjector<StartActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public StartActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<StartActivity> create(Provider<KeyStorage> keyStorageProvider) {
    return new StartActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(StartActivity instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(StartActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
