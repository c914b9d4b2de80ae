/*
 * Holds four settings read from a ResourceBundle: an inject path string, two size limits capped at
 * fixed maxima, and a scheduler count clamped to 1..100. readFromResources first resets every
 * field to its default, then overrides each field whose key is present in the bundle. A parse
 * failure or other throwable is logged through the SettingsLogger and leaves that field at its
 * default. The getters return whatever the last readFromResources set; before the first call, the
 * int fields are 0 and the path is empty.
 */
package sk.quanorix.phoenix.common.config;

import java.util.ResourceBundle;

import sk.quanorix.phoenix.common.logger.SettingsLogger;

public class OtherSettings {

  private final SettingsLogger logger;

  public OtherSettings(SettingsLogger logger) {
    this.logger = logger;
  }

  private static final String INJECT_JS_PATH_KEY = "inject_js_path";
  private String injectJSPath = "";

  private static final String FILE_SIZE_LIMIT_KEY = "file_size_limit";
  private static final int MAX_FILE_SIZE_LIMIT = 250;
  private int fileSizeLimit;

  private static final String REQUEST_SIZE_LIMIT_KEY = "request_size_limit";
  private static final int MAX_REQUEST_SIZE_LIMIT = 500;
  private int requestSizeLimit;

  private static final String BACKGROUND_SCHEDULERS_COUNT_KEY = "background_schedulers_count";
  private int backgroundSchedulersCount;

  /**
   * Called at the start of every readFromResources, so a key missing from a later bundle reverts
   * to these values instead of keeping one from an earlier bundle.
   */
  private void loadDefaults() {
    injectJSPath = "";
    fileSizeLimit = 10;
    requestSizeLimit = 200;
    backgroundSchedulersCount = 3;
  }


  public String getInjectJSPath() {
    return injectJSPath;
  }

  public int getFileSizeLimit() {
    return fileSizeLimit;
  }

  public int getRequestSizeLimit() {
    return requestSizeLimit;
  }

  public int getBackgroundSchedulersCount() {
    return backgroundSchedulersCount;
  }

  public void readFromResources(ResourceBundle resourceBundle) {
    loadDefaults();

    // processing string values
    try {
      if (resourceBundle.containsKey(INJECT_JS_PATH_KEY)) {
        this.injectJSPath = resourceBundle.getString(INJECT_JS_PATH_KEY);
        logger.configLoaded(INJECT_JS_PATH_KEY, this.injectJSPath);
      }
    } catch (Throwable t) {
      logger.configLoadingFailed(t);
    }

    // processing of int values which have maximum
    this.fileSizeLimit = loadLimitedValue(resourceBundle, FILE_SIZE_LIMIT_KEY, this.fileSizeLimit, MAX_FILE_SIZE_LIMIT);
    this.requestSizeLimit = loadLimitedValue(resourceBundle, REQUEST_SIZE_LIMIT_KEY, this.requestSizeLimit,
            MAX_REQUEST_SIZE_LIMIT);

    // processing of int values clamped to a minimum and maximum
    if (resourceBundle.containsKey(BACKGROUND_SCHEDULERS_COUNT_KEY)) {
      try {
        // Clamped to 1..100: "0" becomes 1 and "250" becomes 100. A non-numeric value throws
        // NumberFormatException, which is caught below, so the count stays at the default 3.
        backgroundSchedulersCount = Math.min(100,
                Math.max(1, Integer.parseInt(resourceBundle.getString(BACKGROUND_SCHEDULERS_COUNT_KEY))));
        logger.configLoaded(BACKGROUND_SCHEDULERS_COUNT_KEY, backgroundSchedulersCount);
      } catch (Throwable t) {
        logger.configLoadingFailed(t);
      }
    }
  }

  /**
   * Returns defaultValue when the key is absent or its value fails to parse. Otherwise negatives
   * become 0, and values above maxValue are logged and capped. Example: file_size_limit=300 gives
   * 250, and -5 gives 0.
   */
  private int loadLimitedValue(ResourceBundle resourceBundle, String key, int defaultValue,
      int maxValue) {
    if (!resourceBundle.containsKey(key)) {
      return defaultValue;
    }

    try {
      int value = Integer.parseInt(resourceBundle.getString(key));
      value = Math.max(0, value);
      if (value > maxValue) {
        logger.info("config_loading_value_exceeded_maximum", key, value, maxValue);
        value = maxValue;
      }
      logger.configLoaded(key, value);
      return value;
    } catch (Throwable t) {
      logger.configLoadingFailed(t);
      return defaultValue;
    }
  }
}
