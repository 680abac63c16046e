/* STAND-IN for the Google Mobile Ads SDK, which is not served here: only what AdManager calls. It shows and fetches nothing. */
package com.google.android.gms.ads;

public final class AdRequest {
  private AdRequest() {}

  public static final class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
