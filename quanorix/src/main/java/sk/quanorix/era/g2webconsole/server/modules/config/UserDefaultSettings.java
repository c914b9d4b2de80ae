/*
 * Keeps the idle time after which a session ends, 30 minutes by default, which
 * default_auto_logout_time in a resource bundle can override. Each read resets to the default
 * first, so a missing key leaves 30.
 */
package sk.quanorix.era.g2webconsole.server.modules.config;

import java.util.ResourceBundle;

import sk.quanorix.phoenix.common.logger.SettingsLogger;

public class UserDefaultSettings {

  private final SettingsLogger logger;

  /** Minutes after which an idle session ends. */
  private int autoLogoutTimeInMinutes;

  public UserDefaultSettings(SettingsLogger logger) {
    this.logger = logger;
    loadDefaults();
  }

  /**
   * Configuration default values
   */
  public void loadDefaults() {
    autoLogoutTimeInMinutes = 30;
  }

  public int getAutoLogoutTimeInMinutes() {
    return autoLogoutTimeInMinutes;
  }

  public void readFromResources(ResourceBundle resourceBundle) {
    loadDefaults();
    try {
      if (resourceBundle.containsKey("default_auto_logout_time")) {
        String data = resourceBundle.getString("default_auto_logout_time");
        autoLogoutTimeInMinutes = Integer.parseInt(data);
        logger.configLoaded("default_auto_logout_time", data);
      }
    }
    catch (Throwable e) {
      logger.configLoadingFailed(e);
      // Restores 30 after a non-numeric value, or after a null bundle, on which containsKey
      // throws.
      loadDefaults();
    }
  }
}
