/*
 * Sets App's keyStorage field, either as a Dagger MembersInjector that pulls the value from a
 * Provider or through the static injectKeyStorage, which DaggerAppComponent calls with its shared
 * instance.
 */
package com.selrivia.proxyfreevpn;

import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<KeyStorage> keyStorageProvider;

  public App_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<App> create(Provider<KeyStorage> keyStorageProvider) {
    return new App_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // The provider is read again on every injectMembers call, not once when this injector is
    // built.
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(App instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
