/*
 * Wraps another Logger and passes each of the four calls to it unchanged, with the same key and
 * params. A subclass can override single levels while the other levels still reach the wrapped
 * logger.
 */
package sk.quanorix.era.g2webconsole.server.modules.logger;

import sk.quanorix.phoenix.common.logger.Logger;

/** Forwards every call to the given logger. */
public class LoggerDelegate implements Logger {

  /**
   * Dereferenced by every method, so it must not be null.
   */
  private final Logger delegate;

  public LoggerDelegate(Logger delegate) {
    this.delegate = delegate;
  }

  @Override
  public void info(String keyOrText, Object... params) {
    delegate.info(keyOrText, params);
  }

  @Override
  public void warn(String keyOrText, Object... params) {
    delegate.warn(keyOrText, params);
  }

  @Override
  public void error(String keyOrText, Object... params) {
    delegate.error(keyOrText, params);
  }

  @Override
  public void debug(String keyOrText, Object... params) {
    delegate.debug(keyOrText, params);
  }
}
