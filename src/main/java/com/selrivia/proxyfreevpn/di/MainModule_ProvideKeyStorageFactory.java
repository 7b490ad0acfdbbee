/*
 * Adapts MainModule.provideKeyStorage to Dagger's Factory interface; get calls the module on every
 * call, and only the component's DoubleCheck wrapper makes the result a single instance.
 */
package com.selrivia.proxyfreevpn.di;

import com.selrivia.proxyfreevpn.data.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_ProvideKeyStorageFactory implements Factory<KeyStorage> {
  private final MainModule module;

  public MainModule_ProvideKeyStorageFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public KeyStorage get() {
    return provideKeyStorage(module);
  }

  public static MainModule_ProvideKeyStorageFactory create(MainModule module) {
    return new MainModule_ProvideKeyStorageFactory(module);
  }

  public static KeyStorage provideKeyStorage(MainModule instance) {
    // If the module returns null, this fails with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideKeyStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
