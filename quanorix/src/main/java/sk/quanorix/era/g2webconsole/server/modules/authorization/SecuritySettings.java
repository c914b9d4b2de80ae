/*
 * Keeps the limits for blocking a client after repeated verification failures, 10 failures and 300
 * seconds by default, which a resource bundle can override. Each read starts again from the
 * defaults, so a key missing from the bundle never keeps a value from an earlier read.
 */
package sk.quanorix.era.g2webconsole.server.modules.authorization;

import java.util.ResourceBundle;

import sk.quanorix.phoenix.common.logger.SettingsLogger;

public class SecuritySettings {

  private final SettingsLogger logger;

  /** Verification failures of one client after which it is blocked. */
  private int maxVerificationFailures;

  /** Seconds for which a client stays blocked. */
  private int blockTimeSeconds;

  public SecuritySettings(SettingsLogger logger) {
    this.logger = logger;
    loadDefaults();
  }

  /**
   * Configuration default values
   */
  public void loadDefaults() {
    maxVerificationFailures = 10;
    blockTimeSeconds = 300;
  }

  public int getMaxVerificationFailures() {
    return maxVerificationFailures;
  }

  public int getBlockTimeSeconds() {
    return blockTimeSeconds;
  }

  public void readFromResources(ResourceBundle resourceBundle) {
    loadDefaults();
    try {
      if (resourceBundle.containsKey("max_verification_failures")) {
        String data = resourceBundle.getString("max_verification_failures");
        maxVerificationFailures = Integer.parseInt(data);
        logger.configLoaded("max_verification_failures", data);
      }
      if (resourceBundle.containsKey("block_time_seconds")) {
        String data = resourceBundle.getString("block_time_seconds");
        blockTimeSeconds = Integer.parseInt(data);
        logger.configLoaded("block_time_seconds", data);
      }
    }
    catch (Throwable e) {
      logger.configLoadingFailed(e);
      // This also undoes values parsed before the failure. A valid max_verification_failures
      // followed by a non-numeric block_time_seconds ends with 10 and 300. A null bundle also
      // lands here, because containsKey on it throws.
      loadDefaults();
    }
  }
}
