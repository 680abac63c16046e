/*
 * Renders the purchase screen from PurchaseViewModel's flows: the product list and selection,
 * purchase state, ownership, credits, the loading overlay and the alert. Buy launches
 * purchaseProductEffect in a composition-bound scope with the selected product and the hosting
 * Activity. Restore and Retry call the view model directly. A LaunchedEffect keyed on
 * purchaseState reacts to each new state: owning outcomes sync the stored status, and every
 * finished outcome hides the overlay. The alert shows while alertMessage is non-null and, when
 * closeAfterAlert is set, leaves the screen on OK.
 */
package com.app.aiimglarger.presentation.purchase

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.android.billingclient.api.ProductDetails
import com.app.aiimglarger.R
import com.app.aiimglarger.data.billing.PurchaseState
import com.app.aiimglarger.presentation.theme.primaryColor
import kotlinx.coroutines.launch

/**
 * The Pro purchase: the products from Play Billing with the selected one, Buy, Restore, and the
 * purchase status and credits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PurchaseScreen(
    onBack: () -> Unit,
    viewModel: PurchaseViewModel = hiltViewModel()
) {
    // Null when the context is not an Activity, and then Buy does nothing.
    val activity = LocalContext.current as? Activity
    // Tied to this composition, so leaving the screen cancels a purchase coroutine still running
    // in it.
    val scope = rememberCoroutineScope()
    val products by viewModel.products.collectAsState()
    val selectedId by viewModel.selectedProductId.collectAsState()
    val purchaseState by viewModel.purchaseState.collectAsState()
    val hasPurchase by viewModel.hasPurchase.collectAsState()
    val credits by viewModel.credits.collectAsState()
    val loading by viewModel.showLoading.collectAsState()
    val alert by viewModel.alertMessage.collectAsState()
    val closeAfterAlert by viewModel.closeAfterAlert.collectAsState()
    val showRetry by viewModel.showRestoreRetryAction.collectAsState()

    // A finished purchase or restore syncs the stored status; any end of a flow hides the loading.
    LaunchedEffect(purchaseState) {
        // Keyed on the state value, so an equal state arriving again does not run this block a
        // second time.
        when (purchaseState) {
            is PurchaseState.Success, is PurchaseState.Restored, PurchaseState.AlreadyOwned -> {
                // Success, Restored and AlreadyOwned all count as owning, and each syncs the
                // stored status before the overlay goes.
                viewModel.syncPurchaseStatus()
                viewModel.dismissLoading()
            }
            // These outcomes end the flow without ownership and only hide the overlay. Any other
            // state leaves it as it is.
            PurchaseState.Cancelled, PurchaseState.Pending, is PurchaseState.Error -> viewModel.dismissLoading()
            else -> Unit
        }
    }

    Scaffold(
        containerColor = Color(0xFF121212),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.label_pro_features), color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back), tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF121212))
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                if (hasPurchase) Text(stringResource(R.string.purchase_status_pro), color = primaryColor, fontSize = 16.sp)
                Text(stringResource(R.string.purchase_credits, credits), color = Color.White)
                // With no products, this shows the error's message when the state is Error, and
                // otherwise the generic billing-unavailable text.
                if (products.isEmpty()) {
                    Text(
                        (purchaseState as? PurchaseState.Error)?.message
                            ?: stringResource(R.string.billing_error_service_unavailable),
                        color = Color.White.copy(alpha = 0.7f)
                    )
                }
                // The selection is matched by productId, and tapping a row makes it the selected
                // one.
                products.forEach { product ->
                    ProductRow(product, product.productId == selectedId) { viewModel.selectProduct(product.productId) }
                }
                // Enabled only without a purchase and when the selected id matches a loaded
                // product. The click still checks selectedProduct and activity and returns early
                // when either is null.
                Button(
                    onClick = {
                        val product = viewModel.selectedProduct ?: return@Button
                        activity ?: return@Button
                        scope.launch { purchaseProductEffect(viewModel, activity, product) }
                    },
                    enabled = !hasPurchase && products.any { it.productId == selectedId },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(stringResource(R.string.btn_upgrade_to_pro)) }
                // Always enabled, even after a purchase.
                OutlinedButton(onClick = { viewModel.restorePurchases() }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.btn_restore))
                }
            }
            // Drawn after the column in the same Box, so it covers the content and blocks taps on
            // it while loading.
            if (loading) {
                Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = primaryColor)
                }
            }
        }
    }

    // OK clears the alert and closes the screen only if closeAfterAlert is set. Retry appears only
    // while showRestoreRetryAction is true.
    alert?.let { message ->
        AlertDialog(
            onDismissRequest = { viewModel.clearAlertMessage() },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.clearAlertMessage()
                    if (closeAfterAlert) onBack()
                }) { Text(stringResource(R.string.btn_ok)) }
            },
            dismissButton = if (showRetry) {
                { TextButton(onClick = { viewModel.retryRestorePurchases() }) { Text(stringResource(R.string.btn_retry)) } }
            } else null,
            text = { Text(message) }
        )
    }
}

@Composable
private fun ProductRow(product: ProductDetails, selected: Boolean, onClick: () -> Unit) {
    // Uses the one-time offer price, else the first pricing phase of the first subscription offer,
    // else an empty string.
    val price = product.oneTimePurchaseOfferDetails?.formattedPrice
        ?: product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
        ?: ""
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(2.dp, if (selected) primaryColor else Color(0xFF2C2C2E), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(product.name, color = Color.White)
        Text(price, color = Color.White)
    }
}
