package com.parse;

/** Clears the Parse SDK's static state, so that each app start in one Robolectric sandbox initialises it anew. */
public class ParseReset {
    public static void reset() {
        // Sits in package com.parse so that it can clear this field directly; it is cleared before
        // destroy().
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
