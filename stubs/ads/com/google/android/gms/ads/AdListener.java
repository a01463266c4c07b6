// Stand-in for the ad service's SDK (not served here): the listener InterstitialAd calls back.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
