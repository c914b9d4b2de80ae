package sk.quanorix.era.commons.common;

public class Version {

    private static final String DISPLAY_VERSION = "13.1.550.0";
    private static final String BUILD_TIMESTAMP = "20261125082707";

    /*
     * Version getters
     */
    public static String getVersion() {
        return DISPLAY_VERSION;
    }

    /** The major.minor of the display version, under which the help is published. */
    public static String getHelpVersion() {
        String[] parts = DISPLAY_VERSION.split("\\.");
        return parts[0] + "." + parts[1];
    }

    public static String getCopyrightYear() {
        return BUILD_TIMESTAMP.substring(0, 4);
    }

    public static String getBuildTimeStamp() {
        return BUILD_TIMESTAMP;
    }

    /*
     * Dev-tools
     */
    private static boolean DEV_TOOLS_ENABLED = false;

    public static boolean isDevToolsEnabled() {
        // Enabled explicitly or when the version is the "[n/a]" placeholder
        return DEV_TOOLS_ENABLED || "[n/a]".equals(getVersion());
    }

    public static boolean IS_JS_INJECTION_ENABLED = false;
}
