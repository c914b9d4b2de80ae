package sk.quanorix.era.g2webconsole.server.modules.logger;

import java.util.ResourceBundle;

/** Settings of a logger, read from the configuration bundle. */
public interface IsLoggerSettings {

  void readFromResources(ResourceBundle resourceBundle);
}
