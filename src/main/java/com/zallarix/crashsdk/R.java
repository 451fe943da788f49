package com.zallarix.crashsdk;

/**
 * Wrapper class for the resources resource IDs.
 *
 * This class is provided as a compatibility layer to enable
 * resolving integer resource IDs passed to framework methods
 * via reflection in library projects. This class is normally
 * not existent for non-library projects except on some AOSP
 * platforms which is why you should instead use the
 * {@link android.content.res.Resources Resources} API.
 *
 * Once Android studio begins to generate this class it should be
 * correctly updated by the build system before being available
 * in the compiler classpath.
 */
public final class R {

    private R() {
        // Prevent instantiation.
    }
    public static final class string {
        private string() {
            // Prevent instantiation.
        }

        public static final int app_name = 0x7f0c001c;
    }

}
