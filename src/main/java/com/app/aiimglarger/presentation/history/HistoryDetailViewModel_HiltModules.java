/*
 * Registers HistoryDetailViewModel with Hilt through two Dagger modules. BindsModule, in
 * ViewModelComponent, maps the class key to the view model so it can be built on demand.
 * KeyModule, in ActivityRetainedComponent, adds the same class key to the key set.
 */
package com.app.aiimglarger.presentation.history;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HistoryDetailViewModel_HiltModules {
  private HistoryDetailViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Both modules use the same LazyClassKey, so the binding and the key-set entry stay matched.
     */
    @Binds
    @IntoMap
    @LazyClassKey(HistoryDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(HistoryDetailViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HistoryDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean only marks the key's presence in the set; the key carries the meaning.
      return true;
    }
  }
}
