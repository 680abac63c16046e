/*
 * Fills the imagePickerHelper and appInitializer fields of a MainActivity that already exists.
 * create stores one provider per field; injectMembers asks each provider for a value and passes it
 * to the matching static setter, which assigns the field.
 */
package com.app.aiimglarger.presentation;

import com.app.aiimglarger.data.billing.AppInitializer;
import com.app.aiimglarger.util.ImagePickerHelper;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ImagePickerHelper> imagePickerHelperProvider;

  private final Provider<AppInitializer> appInitializerProvider;

  private MainActivity_MembersInjector(Provider<ImagePickerHelper> imagePickerHelperProvider,
      Provider<AppInitializer> appInitializerProvider) {
    this.imagePickerHelperProvider = imagePickerHelperProvider;
    this.appInitializerProvider = appInitializerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The picker helper is set before the app initializer, and each provider is queried once per
    // injectMembers call.
    injectImagePickerHelper(instance, imagePickerHelperProvider.get());
    injectAppInitializer(instance, appInitializerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<ImagePickerHelper> imagePickerHelperProvider,
      Provider<AppInitializer> appInitializerProvider) {
    return new MainActivity_MembersInjector(imagePickerHelperProvider, appInitializerProvider);
  }

  /**
   * Public static so other code can set this one field without a provider.
   */
  public static void injectImagePickerHelper(MainActivity instance,
      ImagePickerHelper imagePickerHelper) {
    // Direct field assignment, so the activity field must stay non-private for this to compile.
    instance.imagePickerHelper = imagePickerHelper;
  }

  public static void injectAppInitializer(MainActivity instance, AppInitializer appInitializer) {
    instance.appInitializer = appInitializer;
  }
}
