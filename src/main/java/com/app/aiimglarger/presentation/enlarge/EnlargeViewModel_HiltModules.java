package com.app.aiimglarger.presentation.enlarge;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two Hilt modules that register EnlargeViewModel under its class key.
 */
public final class EnlargeViewModel_HiltModules {
  private EnlargeViewModel_HiltModules() {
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
    @LazyClassKey(EnlargeViewModel.class)
    public abstract ViewModel binds(EnlargeViewModel vm);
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
    @LazyClassKey(EnlargeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
