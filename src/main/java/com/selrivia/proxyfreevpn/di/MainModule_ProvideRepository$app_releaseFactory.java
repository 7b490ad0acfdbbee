/*
 * Builds a DataRepository through MainModule.provideRepository$app_release, feeding it the
 * RequestQueue and KeyStorage taken from the two providers. The component calls create once in
 * initialize and wraps the result in DoubleCheck. Calling get on this factory directly asks the
 * module and both providers again each time.
 */
package com.selrivia.proxyfreevpn.di;

import com.android.volley.RequestQueue;
import com.selrivia.proxyfreevpn.data.DataRepository;
import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideRepository$app_releaseFactory implements Factory<DataRepository> {
  private final MainModule module;

  private final Provider<RequestQueue> requestQueueProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainModule_ProvideRepository$app_releaseFactory(MainModule module,
      Provider<RequestQueue> requestQueueProvider, Provider<KeyStorage> keyStorageProvider) {
    this.module = module;
    this.requestQueueProvider = requestQueueProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public DataRepository get() {
    // Both dependencies are fetched only when get runs, so building this factory creates no
    // RequestQueue or KeyStorage.
    return provideRepository$app_release(module, requestQueueProvider.get(), keyStorageProvider.get());
  }

  public static MainModule_ProvideRepository$app_releaseFactory create(MainModule module,
      Provider<RequestQueue> requestQueueProvider, Provider<KeyStorage> keyStorageProvider) {
    return new MainModule_ProvideRepository$app_releaseFactory(module, requestQueueProvider, keyStorageProvider);
  }

  public static DataRepository provideRepository$app_release(MainModule instance,
      RequestQueue requestQueue, KeyStorage keyStorage) {
    // If the module returns null, this fails with a NullPointerException instead of handing out a
    // null repository.
    return Preconditions.checkNotNull(instance.provideRepository$app_release(requestQueue, keyStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
