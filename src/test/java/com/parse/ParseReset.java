package com.parse;

/**
 * Test helper: each Robolectric test gets a new Application, so Parse is torn down after each one
 * and initialized afresh by the next.
 */
public class ParseReset {
    public static void reset() {
        try {
            Parse.destroy();
        } catch (RuntimeException e) {
            // The eventually queue was never started; the plugins still go.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
