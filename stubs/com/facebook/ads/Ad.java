/* Stand-in for Facebook Audience Network, which is not rebuilt here: every load is answered with a "no fill" error through the listener. */
package com.facebook.ads;

public interface Ad {
}
