package sk.quanorix.era.g2webconsole.server.modules.config;

import sk.quanorix.era.g2webconsole.server.modules.authorization.SecuritySettings;
import sk.quanorix.era.g2webconsole.server.modules.connection.ConnectionSettings;
import sk.quanorix.era.g2webconsole.server.modules.logger.IsLoggerSettings;
import sk.quanorix.phoenix.common.config.OtherSettings;

/**
 * This Module provides access to the static server configuration
 */
public interface IsConfigModule {

  /**
   * @return the ConnectionSettings
   */
  ConnectionSettings getConnectionSettings();

  /**
   * @return default user settings
   */
  UserDefaultSettings getUserDefaultSettings();

  SecuritySettings getSecuritySettings();

  CloudSettings getCloudSettings();

  OtherSettings getOtherSettings();

  /**
   * Fills the given logger settings from the configuration bundle. ConfigModuleImpl returns false
   * whatever happens, so callers cannot tell from the result whether a reload took place.
   */
  boolean reloadLoggerSettings(IsLoggerSettings loggerSettings);
}
