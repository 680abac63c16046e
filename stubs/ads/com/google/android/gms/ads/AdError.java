/* STAND-IN for the Google Mobile Ads SDK, which is not served here: only what AdManager calls. It shows and fetches nothing. */
package com.google.android.gms.ads;

public class AdError {
  private final String message;

  public AdError(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
