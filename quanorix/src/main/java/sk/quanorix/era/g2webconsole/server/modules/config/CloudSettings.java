/*
 * Holds one cloud-related flag, feature toggling, which loadDefaults sets to false.
 * readFromResources can overwrite it from a ResourceBundle and logs each loaded value or failure
 * through the injected SettingsLogger.
 */
package sk.quanorix.era.g2webconsole.server.modules.config;

import java.util.ResourceBundle;

import sk.quanorix.phoenix.common.logger.SettingsLogger;

public class CloudSettings {

  private final SettingsLogger logger;

  private boolean featureTogglingEnabled;

  public CloudSettings(SettingsLogger logger) {
    this.logger = logger;
    loadDefaults();
  }

  /**
   * Configuration default values
   */
  public void loadDefaults() {
    featureTogglingEnabled=false;
  }

  public boolean isFeatureTogglingEnabled() {
    return featureTogglingEnabled;
  }

  public void setFeatureTogglingEnabled(boolean featureTogglingEnabled) {
    this.featureTogglingEnabled = featureTogglingEnabled;
  }

  public void readFromResources(ResourceBundle resourceBundle) {
    // The reset comes first, so an absent key leaves the flag false rather than keeping an earlier
    // value.
    loadDefaults();
    try {
      if (resourceBundle.containsKey("feature_toggling_enabled")) {
        String data =resourceBundle.getString("feature_toggling_enabled");
        // parseBoolean gives true only for "true" in any letter case, so "yes" or "1" give false.
        setFeatureTogglingEnabled(Boolean.parseBoolean(data));
        logger.configLoaded("feature_toggling_enabled",data);
      }
    }
    catch (Throwable e) {
      logger.configLoadingFailed(e);
      // Any throwable restores false, even one the logger raises after the flag was already set.
      loadDefaults();
    }
  }

}
