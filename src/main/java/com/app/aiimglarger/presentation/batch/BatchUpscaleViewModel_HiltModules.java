/*
 * Registers BatchUpscaleViewModel with Hilt's view model lookup through two map entries keyed by
 * the same class. BindsModule maps that class to the view model instance in the view model
 * component. KeyModule adds the class to the key set held in the activity-retained component.
 */
package com.app.aiimglarger.presentation.batch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BatchUpscaleViewModel_HiltModules {
  private BatchUpscaleViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BatchUpscaleViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BatchUpscaleViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BatchUpscaleViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is only a marker: the key's presence in the key set is what Hilt reads.
      return true;
    }
  }
}
