/* Stand-in for Google Mobile Ads, which is not rebuilt here: it never loads an ad and calls no listener. */
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    public AdSize(int width, int height) {
    }
}
