/* STAND-IN for the Google Mobile Ads SDK, which is not served here: only what AdManager calls. It shows and fetches nothing. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
  public void onAdShowedFullScreenContent() {}

  public void onAdDismissedFullScreenContent() {}

  public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
