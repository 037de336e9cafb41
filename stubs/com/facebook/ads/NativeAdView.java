/* Stand-in for Facebook Audience Network, which is not rebuilt here: every load is answered with a "no fill" error through the listener. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }

    /**
     * Returns an empty view whatever the ad and type, whereas the SDK draws the ad into the view
     * it returns.
     */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
