/*
 * Builds the five settings groups once, in the constructor, from the configuration ResourceBundle
 * that ConfigurationResources supplies, and hands out those same instances through the getters.
 * All groups share one SettingsLogger adapter, which turns load events into logger calls with
 * message keys. If no bundle is available, every group keeps its built-in defaults. The bundle is
 * fetched once per instance, so reloadLoggerSettings reads logger settings again from that same
 * bundle, not from a freshly fetched one.
 */
package sk.quanorix.era.g2webconsole.server.modules.config;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.inject.Singleton;

import sk.quanorix.era.g2webconsole.server.modules.authorization.SecuritySettings;
import sk.quanorix.era.g2webconsole.server.modules.connection.ConnectionSettings;
import sk.quanorix.era.g2webconsole.server.modules.logger.IsLoggerSettings;
import sk.quanorix.era.g2webconsole.server.modules.logger.LoggerDelegate;
import sk.quanorix.phoenix.common.config.OtherSettings;
import sk.quanorix.phoenix.common.logger.Logger;
import sk.quanorix.phoenix.common.logger.SettingsLogger;

/**
 * Stores configuration details loaded from properties files. It also contains methods for reloading/ updating these details.
 */
@Singleton
public class ConfigModuleImpl implements IsConfigModule {

  /**
   * Field initializers run before the constructor body, so the bundle is already set when the
   * constructor tests it for null.
   */
  private final ResourceBundle resourceBundle = ConfigurationResources.getConfigResourceBundle();
  private final ConnectionSettings connectionSettings;
  private final UserDefaultSettings userDefaultSettings;
  private final SecuritySettings securitySettings;
  private final CloudSettings cloudSettings;
  private final OtherSettings otherSettings;

  @Inject
  public ConfigModuleImpl(Logger logger) {
    SettingsLogger settingsLogger = new SettingsLoggerImpl(logger);
    connectionSettings = new ConnectionSettings(settingsLogger);
    userDefaultSettings = new UserDefaultSettings(settingsLogger);
    securitySettings = new SecuritySettings(settingsLogger);
    cloudSettings = new CloudSettings(settingsLogger);
    otherSettings = new OtherSettings(settingsLogger);
    // Each group was built with its defaults, so a null bundle simply leaves those defaults in
    // place.
    if (resourceBundle != null) {
      connectionSettings.readFromResources(resourceBundle);
      userDefaultSettings.readFromResources(resourceBundle);
      securitySettings.readFromResources(resourceBundle);
      cloudSettings.readFromResources(resourceBundle);
      otherSettings.readFromResources(resourceBundle);
    }
  }

  private ResourceBundle getResourceBundle() {
    return resourceBundle;
  }

  @Override
  public ConnectionSettings getConnectionSettings() {
    return connectionSettings;
  }

  @Override
  public UserDefaultSettings getUserDefaultSettings() {
    return userDefaultSettings;
  }

  @Override
  public SecuritySettings getSecuritySettings() {
    return securitySettings;
  }

  @Override
  public CloudSettings getCloudSettings() {

    return cloudSettings;
  }

  @Override
  public OtherSettings getOtherSettings() {
    return otherSettings;
  }

  @Override
  public synchronized boolean reloadLoggerSettings(IsLoggerSettings loggerSettings) {
    withResourceBundle(loggerSettings::readFromResources);
    return false;
  }

  private void withResourceBundle(Consumer<ResourceBundle> resourceBundleConsumer) {
    if (getResourceBundle() != null) {
      resourceBundleConsumer.accept(getResourceBundle());
    }
  }

  /**
   * Maps SettingsLogger events onto the delegate, each with a fixed message key: successful loads
   * and the String failure variant go out at info level, and a Throwable failure goes out at error
   * level.
   */
  static class SettingsLoggerImpl extends LoggerDelegate implements SettingsLogger {

    SettingsLoggerImpl(Logger delegate) {
      super(delegate);
    }

    @Override
    public void configLoaded(Object... params) {
      info("config_loaded", params);
    }

    @Override
    public void configLoadingFailed(Throwable e) {
      error("config_loading_failed", e);
    }

    @Override
    public void configLoadingFailed(String string) {
      info("config_loading_failed", string);
    }
  }

}
