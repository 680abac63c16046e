/*
 * Registers ImageAdjustViewModel with Hilt's view-model lookup. KeyModule places the class key in
 * the key set of the activity-retained component, and BindsModule maps that same key to the
 * ImageAdjustViewModel instance, exposed as a ViewModel, inside the view-model component.
 */
package com.app.aiimglarger.presentation.adjust;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ImageAdjustViewModel_HiltModules {
  private ImageAdjustViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ImageAdjustViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The entry's class key is what marks the view model as available.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ImageAdjustViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ImageAdjustViewModel vm);
  }
}
