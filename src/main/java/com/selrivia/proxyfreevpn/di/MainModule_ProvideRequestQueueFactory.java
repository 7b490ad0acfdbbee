/*
 * Wraps MainModule.provideRequestQueue as a Dagger Factory; every get calls the module again, and
 * the component's DoubleCheck wrapper keeps the first RequestQueue for reuse.
 */
package com.selrivia.proxyfreevpn.di;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_ProvideRequestQueueFactory implements Factory<RequestQueue> {
  private final MainModule module;

  public MainModule_ProvideRequestQueueFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public RequestQueue get() {
    return provideRequestQueue(module);
  }

  public static MainModule_ProvideRequestQueueFactory create(MainModule module) {
    return new MainModule_ProvideRequestQueueFactory(module);
  }

  public static RequestQueue provideRequestQueue(MainModule instance) {
    // If the module returns null, the queue is rejected here with a NullPointerException carrying
    // this message.
    return Preconditions.checkNotNull(instance.provideRequestQueue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
