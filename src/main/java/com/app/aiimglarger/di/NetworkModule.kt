/*
 * Wires the network layer as singletons. AppProductConfig.fromSettings supplies the server
 * settings, which feed the online-enlarge cipher and client. The PhotoAI cipher and client read
 * those same settings themselves. Each service gets the application context and its remote client.
 */
package com.app.aiimglarger.di

import android.content.Context
import com.app.aiimglarger.data.network.AppProductAesGcmCipher
import com.app.aiimglarger.data.network.AppProductCipher
import com.app.aiimglarger.data.network.AppProductConfig
import com.app.aiimglarger.data.network.LegacyPhotoAIRemoteClient
import com.app.aiimglarger.data.network.LegacyPhotoAesGcmCipher
import com.app.aiimglarger.data.network.OnlineUpscaleRemoteClient
import com.app.aiimglarger.data.network.OnlineUpscaleService
import com.app.aiimglarger.data.network.PhotoAIRemoteClient
import com.app.aiimglarger.data.network.PhotoAIRequestCipher
import com.app.aiimglarger.data.network.PhotoAIService
import com.app.aiimglarger.data.network.RealPlksrU2RemoteClient
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    @Provides
    @Singleton
    fun provideAppProductConfig(): AppProductConfig = AppProductConfig.fromSettings()

    @Provides
    @Singleton
    fun provideAppProductCipher(appProductConfig: AppProductConfig): AppProductCipher =
        AppProductAesGcmCipher(appProductConfig)

    @Provides
    @Singleton
    fun providePhotoAIRequestCipher(): PhotoAIRequestCipher = LegacyPhotoAesGcmCipher()

    @Provides
    @Singleton
    fun providePhotoAIRemoteClient(photoAIRequestCipher: PhotoAIRequestCipher): PhotoAIRemoteClient =
        LegacyPhotoAIRemoteClient(photoAIRequestCipher)

    @Provides
    @Singleton
    fun provideOnlineUpscaleRemoteClient(
        appProductConfig: AppProductConfig,
        appProductCipher: AppProductCipher
    ): OnlineUpscaleRemoteClient = RealPlksrU2RemoteClient(appProductConfig, appProductCipher)

    @Provides
    @Singleton
    fun provideOnlineUpscaleService(
        @ApplicationContext context: Context,
        onlineUpscaleRemoteClient: OnlineUpscaleRemoteClient
    ): OnlineUpscaleService = OnlineUpscaleService(context, onlineUpscaleRemoteClient)

    @Provides
    @Singleton
    fun providePhotoAIService(
        @ApplicationContext context: Context,
        photoAIRemoteClient: PhotoAIRemoteClient
    ): PhotoAIService = PhotoAIService(context, photoAIRemoteClient)
}
