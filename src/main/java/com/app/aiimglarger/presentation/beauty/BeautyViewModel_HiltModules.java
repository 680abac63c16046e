package com.app.aiimglarger.presentation.beauty;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two Hilt modules that register BeautyViewModel under its class key.
 */
public final class BeautyViewModel_HiltModules {
  private BeautyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the view model into the ViewModel map under a lazy class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BeautyViewModel.class)
    public abstract ViewModel binds(BeautyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the class key to the key set; the provided value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(BeautyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
