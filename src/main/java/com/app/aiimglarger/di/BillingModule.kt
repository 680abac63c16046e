/*
 * Provides billing, credits, purchases, ads and start-up work as app-wide singletons built from
 * the application context. Each provider passes along the singletons its constructor needs.
 * PurchaseManager takes BillingManager and ReviewAccessManager, AdManager takes CreditsManager,
 * and AppInitializer takes billing, purchases and credits. As a result, each of them shares the
 * same instances that the rest of the app injects.
 */
package com.app.aiimglarger.di

import android.content.Context
import com.app.aiimglarger.data.ads.AdManager
import com.app.aiimglarger.data.billing.AppInitializer
import com.app.aiimglarger.data.billing.BillingManager
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.billing.ReviewAccessManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object BillingModule {
    @Provides
    @Singleton
    fun provideBillingManager(@ApplicationContext context: Context): BillingManager = BillingManager(context)

    @Provides
    @Singleton
    fun provideCreditsManager(@ApplicationContext context: Context): CreditsManager = CreditsManager(context)

    @Provides
    @Singleton
    fun providePurchaseManager(
        @ApplicationContext context: Context,
        billingManager: BillingManager,
        reviewAccessManager: ReviewAccessManager
    ): PurchaseManager = PurchaseManager(context, billingManager, reviewAccessManager)

    @Provides
    @Singleton
    fun provideAdManager(@ApplicationContext context: Context, creditsManager: CreditsManager): AdManager =
        AdManager(context, creditsManager)

    @Provides
    @Singleton
    fun provideAppInitializer(
        billingManager: BillingManager,
        purchaseManager: PurchaseManager,
        creditsManager: CreditsManager
    ): AppInitializer = AppInitializer(billingManager, purchaseManager, creditsManager)
}
