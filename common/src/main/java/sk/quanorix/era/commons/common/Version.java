/*
 * Exposes fixed build metadata and global static feature flags through static accessors.
 */
package sk.quanorix.era.commons.common;

public class Version {
    private static final String DISPLAY_VERSION = "11.1.160.0";
    private static final String BUILD_TIMESTAMP = "20250723053354";

    public static String getVersion() {
        return DISPLAY_VERSION;
    }

    public static String getCopyrightYear() {
        // The year is the timestamp's leading four digits.
        return BUILD_TIMESTAMP.substring(0, 4);
    }

    public static String getBuildTimeStamp() {
        return BUILD_TIMESTAMP;
    }

    private static boolean DEV_TOOLS_ENABLED = false;

    public static boolean isDevToolsEnabled() {
        // Dev tools also count as enabled when the version is "[n/a]", even with the flag off.
        return DEV_TOOLS_ENABLED || "[n/a]".equals(DISPLAY_VERSION);
    }
    public static boolean IS_CLOUD = false;
    public static boolean IS_JS_INJECTION_ENABLED = false;
}
