package com.parse;

/**
 * Parse keeps its setup in static fields, which outlive a test in Robolectric's sandbox.
 */
public class ParseReset {
    /**
     * This class sits in com.parse so it can reach Parse.destroy(), which is not public.
     */
    public static void destroy() {
        Parse.destroy();
    }
}
