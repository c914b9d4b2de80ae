package sk.quanorix.era.g2webconsole.server.modules.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The configuration bundle, config.properties on the class path. */
public class ConfigurationResources {

  private ConfigurationResources() {
  }

  /** @return the configuration bundle, or null when there is none */
  public static ResourceBundle getConfigResourceBundle() {
    try {
      return ResourceBundle.getBundle("config");
    } catch (MissingResourceException e) {
      return null;
    }
  }
}
