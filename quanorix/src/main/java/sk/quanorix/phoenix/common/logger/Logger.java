package sk.quanorix.phoenix.common.logger;

/**
 * Log of the console. The text is a log resource key or plain text; a Throwable among the params
 * is logged with its stack.
 */
public interface Logger {

  void info(String keyOrText, Object... params);

  void warn(String keyOrText, Object... params);

  void error(String keyOrText, Object... params);

  void debug(String keyOrText, Object... params);

  /**
   * Makes a user-supplied value safe for one log line: line breaks and other control characters
   * become '_'.
   */
  static String logSanitizeParam(String param) {
    return param == null ? null : param.replaceAll("\\p{Cntrl}", "_");
  }
}
