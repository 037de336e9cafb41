/* Stand-in for Google Mobile Ads, which is not rebuilt here: it never loads an ad and calls no listener. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
