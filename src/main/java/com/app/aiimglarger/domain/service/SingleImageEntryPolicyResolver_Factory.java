/*
 * Builds SingleImageEntryPolicyResolver objects for Dagger from a Context: create stores the
 * provider, and each get resolves it and forwards the value through newInstance to the resolver
 * constructor.
 */
package com.app.aiimglarger.domain.service;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SingleImageEntryPolicyResolver_Factory implements Factory<SingleImageEntryPolicyResolver> {
  private final Provider<Context> contextProvider;

  private SingleImageEntryPolicyResolver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SingleImageEntryPolicyResolver get() {
    // The provider is queried on every call, so each resolver gets the Context current at that
    // moment.
    return newInstance(contextProvider.get());
  }

  public static SingleImageEntryPolicyResolver_Factory create(
      Provider<Context> contextProvider) {
    return new SingleImageEntryPolicyResolver_Factory(contextProvider);
  }

  public static SingleImageEntryPolicyResolver newInstance(Context context) {
    return new SingleImageEntryPolicyResolver(context);
  }
}
