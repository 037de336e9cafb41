/* Stand-in for Facebook Audience Network, which is not rebuilt here: every load is answered with a "no fill" error through the listener. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");
    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    /** Answers a load as the real SDK does when it has no ad: later, on the main thread. */
    static void answerNoFill(final AdListener listener, final Ad ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, NO_FILL);
                }
            }
        });
    }

    public String getErrorMessage() {
        return message;
    }
}
