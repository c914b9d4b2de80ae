package sk.quanorix.era.g2webconsole.server.modules.execution;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Delegate to schedule tasks for delayed execution.
 */
public interface Scheduled {

  /**
   * See {@link java.util.concurrent.ScheduledExecutorService} for javadocs.
   *
   * @param command the task to execute
   * @param delay the time from now to delay execution
   * @param unit the time unit of the delay parameter
   * @return a ScheduledFuture representing pending completion of
   *     the task and whose {@code get()} method will return
   *     {@code null} upon completion
   */
  ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);

  /**
   * See {@link java.util.concurrent.ScheduledExecutorService} for javadocs.
   *
   * @return the executor service which is used for execution of the scheduled
   * tasks
   */
  ScheduledExecutorService scheduledExecutor();

  /**
   * Same as the {@link java.util.concurrent.ExecutorService#awaitTermination}
   * method, but this interface does not extend the
   * {@link java.util.concurrent.ExecutorService} interface.
   * @see java.util.concurrent.ExecutorService#awaitTermination
   * @param timeout of the operation
   * @param unit units of the timeout param
   * @return If this executor terminated true
   * @throws InterruptedException if the wait is interrupted
   */
  boolean awaitTermination(long timeout, TimeUnit unit) throws
      InterruptedException;

  /**
   * Same as the {@link java.util.concurrent.ExecutorService#shutdown} method,
   * but this interface does not extend the
   * {@link java.util.concurrent.ExecutorService} interface.
   * @see java.util.concurrent.ExecutorService#shutdown
   */
  void shutdown();
}
