/* Stand-in for Facebook Audience Network, which is not rebuilt here: every load is answered with a "no fill" error through the listener. */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(listener, this);
    }

    public boolean isAdLoaded() {
        return false;
    }
}
