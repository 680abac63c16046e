/* STAND-IN for the Google Mobile Ads SDK, which is not served here: only what AdManager calls. It shows and fetches nothing. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
  public void onAdLoaded(RewardedAd ad) {}

  public void onAdFailedToLoad(LoadAdError adError) {}
}
