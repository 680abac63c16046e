/* STAND-IN for the Google Mobile Ads SDK, which is not served here: only what AdManager calls. It shows and fetches nothing. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
  public LoadAdError(String message) {
    super(message);
  }
}
