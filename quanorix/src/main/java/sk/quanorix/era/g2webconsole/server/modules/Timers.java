package sk.quanorix.era.g2webconsole.server.modules;

import java.util.Timer;

public interface Timers {

  /**
   * Returns a new {@link Timer} instance with the given {@code name}.
   *
   */
  Timer createTimer(String name);

  /**
   * Registers the {@link Timer}.
   *
   */
  void registerTimer(Timer timer);

  /**
   * Unregisters the specified {@link Timer}.
   *
   */
  void unregisterTimer(Timer timer);

  /**
   * Cancels the registered timers at once, unlike unregisterTimer, which handles one.
   */
  void cancelAllTimers();
}
