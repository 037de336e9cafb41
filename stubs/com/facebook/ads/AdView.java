/* Stand-in for Facebook Audience Network, which is not rebuilt here: every load is answered with a "no fill" error through the listener. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(listener, this);
    }
}
