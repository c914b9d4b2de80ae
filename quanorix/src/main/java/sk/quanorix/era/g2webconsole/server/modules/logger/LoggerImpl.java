/*
 * Routes the console Logger interface to java.util.logging under a named logger: info, warn, error
 * and debug map to INFO, WARNING, SEVERE and FINE. Every call goes through log. log skips disabled
 * levels, takes a Throwable among the params for the stack, and resolves the key against the
 * messages bundle that localization also reads.
 */
package sk.quanorix.era.g2webconsole.server.modules.logger;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;
import sk.quanorix.phoenix.common.logger.Logger;

/**
 * Writes to java.util.logging: the text of a key found in the messages bundle, formatted with the
 * params, else the text and its params.
 */
public class LoggerImpl implements Logger {

  /**
   * The root locale keeps log lines in the base texts whatever locale a user has. The bundle is
   * loaded once, when the class loads.
   */
  private static final ResourceBundle MESSAGES =
      ResourceBundle.getBundle(LocalizationModuleImpl.BUNDLE_NAME, Locale.ROOT);

  private final java.util.logging.Logger log;

  public LoggerImpl(String name) {
    this.log = java.util.logging.Logger.getLogger(name);
  }

  @Override
  public void info(String keyOrText, Object... params) {
    log(Level.INFO, keyOrText, params);
  }

  @Override
  public void warn(String keyOrText, Object... params) {
    log(Level.WARNING, keyOrText, params);
  }

  @Override
  public void error(String keyOrText, Object... params) {
    log(Level.SEVERE, keyOrText, params);
  }

  @Override
  public void debug(String keyOrText, Object... params) {
    log(Level.FINE, keyOrText, params);
  }

  private void log(Level level, String keyOrText, Object... params) {
    // Checked first, so a disabled level costs no bundle lookup and no formatting.
    if (!log.isLoggable(level)) {
      return;
    }
    Throwable thrown = null;
    // If several params are Throwables, the last one wins. It also stays among the params used for
    // formatting.
    for (Object param : params) {
      if (param instanceof Throwable) {
        thrown = (Throwable) param;
      }
    }
    String text;
    // A key whose text is "Failed {0}", with params ("x"), logs "Failed x". Unknown text "hello"
    // with params (1, 2) logs "hello [1, 2]", and without params it logs "hello".
    if (MESSAGES.containsKey(keyOrText)) {
      text = MessageFormat.format(MESSAGES.getString(keyOrText), params);
    } else {
      text = params.length == 0 ? keyOrText : keyOrText + " " + Arrays.toString(params);
    }
    log.log(level, text, thrown);
  }
}
