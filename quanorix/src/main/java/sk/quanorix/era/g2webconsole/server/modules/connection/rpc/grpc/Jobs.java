package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc;

import com.google.common.util.concurrent.ListenableFuture;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;

/**
 * Manages long-running job requests.
 *
 * <p>A job is started with {@link #add}, which returns the added job and its id. The result can
 * then be polled by id with {@link #tryGet} or its async variants, waiting up to the given
 * timeout.
 */
public interface Jobs extends AutoCloseable {

  Duration INITIAL_TIMEOUT = Duration.ofSeconds(1);

  Duration REPEATED_TIMEOUT = Duration.ofMillis(500);

  AddedJob add(ListenableFuture<?> job, String name);

  <T> T tryGet(JobId id, Duration timeout)
      throws RequestPendingException, EraRequestHandlingException, ExecutionException,
          InterruptedException;

  <T> CompletableFuture<T> tryGetAsync(JobId id, Duration timeout);

  <T> CompletableFuture<T> tryGetOrAbortAsync(JobId id, Duration timeout, boolean abort);

  <T> CompletableFuture<T> abortAsync(JobId id);

  void abortAll();

  MonitorInfo monitorInfo(String sessionId);

  interface MonitorInfo {
    /** Number of aborted jobs. */
    int abortedCount();

    /** Number of accessed jobs. */
    int accessedCount();
  }

  interface AddedJob {

    <T> T tryGet(Duration timeout)
        throws RequestPendingException, EraRequestHandlingException, ExecutionException,
            InterruptedException;

    <T> CompletableFuture<T> tryGetAsync(Duration timeout);

    JobId id();
  }

  class JobId {
    private final int id;

    public JobId(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }
  }
}
