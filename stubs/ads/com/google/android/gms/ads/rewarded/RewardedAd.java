/* STAND-IN for the Google Mobile Ads SDK, which is not served here: only what AdManager calls. It shows and fetches nothing. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A loaded ad that, shown, reports shown, one reward of 1 and dismissed. */
public class RewardedAd {
  private FullScreenContentCallback fullScreenContentCallback;

  /** Loads at once, on the main thread. */
  public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
  }

  public FullScreenContentCallback getFullScreenContentCallback() {
    return fullScreenContentCallback;
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    fullScreenContentCallback = callback;
  }

  /**
   * Callbacks run inside show here. The real SDK calls them as the ad plays.
   */
  public void show(Activity activity, OnUserEarnedRewardListener listener) {
    FullScreenContentCallback callback = fullScreenContentCallback;
    if (callback != null) callback.onAdShowedFullScreenContent();
    listener.onUserEarnedReward(new RewardItem() {
      @Override public int getAmount() { return 1; }
      @Override public String getType() { return "credit"; }
    });
    if (callback != null) callback.onAdDismissedFullScreenContent();
  }
}
