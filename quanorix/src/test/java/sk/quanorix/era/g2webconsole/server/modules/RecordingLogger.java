/*
 * Logger for tests that keeps every call in memory as one string, "level key [params]", so tests
 * can check what was logged by level and key.
 */
package sk.quanorix.era.g2webconsole.server.modules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.quanorix.phoenix.common.logger.Logger;

/** Test logger that keeps each entry as "level key [params]". */
public class RecordingLogger implements Logger {

  public final List<String> entries = new ArrayList<>();

  private void add(String level, String keyOrText, Object... params) {
    // Arrays.toString gives "[]" when there are no params, so every entry has a space after the
    // key, and has() relies on that space.
    entries.add(level + " " + keyOrText + " " + Arrays.toString(params));
  }

  @Override
  public void info(String keyOrText, Object... params) {
    add("info", keyOrText, params);
  }

  @Override
  public void warn(String keyOrText, Object... params) {
    add("warn", keyOrText, params);
  }

  @Override
  public void error(String keyOrText, Object... params) {
    add("error", keyOrText, params);
  }

  @Override
  public void debug(String keyOrText, Object... params) {
    add("debug", keyOrText, params);
  }

  public boolean has(String levelAndKey) {
    // The match needs a space after the given text, so "error foo" does not match the key foobar.
    // A key followed by further words can still be matched by its leading words, as the
    // UnknownError check does.
    return entries.stream().anyMatch(entry -> entry.startsWith(levelAndKey + " "));
  }
}
