/*
 * A suspending pass-through: the caller waits until PurchaseViewModel.purchaseProduct returns,
 * with the activity and product forwarded unchanged.
 */
package com.app.aiimglarger.presentation.purchase

import android.app.Activity

import com.android.billingclient.api.ProductDetails

/**
 * 選択されたプロダクトの購入処理を `PurchaseViewModel.purchaseProduct` に委ねる。
 */
suspend fun purchaseProductEffect(viewModel: PurchaseViewModel, activity: Activity, product: ProductDetails) {
    viewModel.purchaseProduct(activity, product)
}
