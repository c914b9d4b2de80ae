/*
 * Checks that ConfigModuleImpl loads its configuration into each settings group, and how each
 * group handles bad values. The first test reads what the constructor loads. The others feed small
 * property texts through bundle() to one settings object at a time. SettingsLoggerImpl routes
 * their messages to a RecordingLogger, so the log key of each failure can be asserted.
 */
package sk.quanorix.era.g2webconsole.server.modules.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import sk.quanorix.era.g2webconsole.server.modules.RecordingLogger;
import sk.quanorix.era.g2webconsole.server.modules.connection.ConnectionSettings;
import sk.quanorix.phoenix.common.config.OtherSettings;

class ConfigModuleImplTest {

  private final RecordingLogger logger = new RecordingLogger();

  /**
   * Parses inline properties text into a ResourceBundle, so readFromResources can be fed without
   * files.
   */
  static ResourceBundle bundle(String properties) throws IOException {
    return new PropertyResourceBundle(new StringReader(properties));
  }

  @Test
  void readsConfigPropertiesIntoEverySetting() {
    // These are the values the constructor loads. Port 2223 is the one ManagementServerJobsTest
    // overwrites with its server's port.
    ConfigModuleImpl config = new ConfigModuleImpl(logger);

    ConnectionSettings.SocketLayerConnectionSettings socket =
        config.getConnectionSettings().getSocketLayerConnectionSettings();
    assertEquals("localhost", socket.getHost());
    assertEquals(2223, socket.getPort());
    assertEquals(1, config.getConnectionSettings().getSSLLayerSettings().getServerCertificates().size());
    assertFalse(config.getConnectionSettings().getSSLLayerSettings().isInsecureMode());
    assertEquals(30, config.getUserDefaultSettings().getAutoLogoutTimeInMinutes());
    assertEquals(10, config.getSecuritySettings().getMaxVerificationFailures());
    assertEquals(300, config.getSecuritySettings().getBlockTimeSeconds());
    assertFalse(config.getCloudSettings().isFeatureTogglingEnabled());
    assertEquals(10, config.getOtherSettings().getFileSizeLimit());
    assertEquals(200, config.getOtherSettings().getRequestSizeLimit());
    assertTrue(logger.has("info config_loaded"));
  }

  @Test
  void badPortKeepsThePreviousOneAndTheOtherKeysApply() throws IOException {
    ConnectionSettings settings = new ConnectionSettings(new ConfigModuleImpl.SettingsLoggerImpl(logger));
    // Reading twice shows that a failed value does not reset the setting. The port 2224 from the
    // first bundle survives the unparsable 2225x, while server_address from the same bad bundle
    // still applies.
    settings.readFromResources(bundle("server_port=2224\n"));
    settings.readFromResources(bundle("server_port=2225x\nserver_address=console.example\n"));

    assertEquals(2224, settings.getSocketLayerConnectionSettings().getPort());
    assertEquals("console.example", settings.getSocketLayerConnectionSettings().getHost());
    assertTrue(logger.has("error config_server_port_loading_failed"));
  }

  @Test
  void valueOverItsMaximumIsClampedAndBadNumbersKeepDefaults() throws IOException {
    OtherSettings other = new OtherSettings(new ConfigModuleImpl.SettingsLoggerImpl(logger));
    // One bundle holds three cases. 300 is over the maximum and becomes 250. "x" cannot be parsed,
    // so the default 200 stays. 0 for the scheduler count ends up as 1.
    other.readFromResources(bundle("file_size_limit=300\nrequest_size_limit=x\nbackground_schedulers_count=0\n"));

    assertEquals(250, other.getFileSizeLimit());
    assertEquals(200, other.getRequestSizeLimit());
    assertEquals(1, other.getBackgroundSchedulersCount());
    // A value over its maximum is logged at info level, while an unparsable value is logged at
    // error level.
    assertTrue(logger.has("info config_loading_value_exceeded_maximum"));

    UserDefaultSettings user = new UserDefaultSettings(new ConfigModuleImpl.SettingsLoggerImpl(logger));
    // An unparsable auto-logout time keeps the 30-minute value.
    user.readFromResources(bundle("default_auto_logout_time=soon\n"));
    assertEquals(30, user.getAutoLogoutTimeInMinutes());
    assertTrue(logger.has("error config_loading_failed"));
  }
}
