/*
 * Keeps one Failures record per client in a concurrent map. Login and session verification
 * failures both increment the record, a new session removes it, and isBlocked compares its count
 * and age with the SecuritySettings. A daemon timer, started and stopped by the servlet's
 * lifecycle, runs doCleanup once per block time to drop expired records.
 */
package sk.quanorix.era.g2webconsole.server.modules.authorization;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Counts the verification failures of each client; a client with as many failures as the
 * SecuritySettings allow is blocked until its last failure is older than the block time.
 */
public class AuthorizationAttackDetectorImpl implements AuthorizationAttackDetector {

  /**
   * The fields change only inside failures.compute, which runs atomically for its key.
   */
  private static class Failures {
    int count;
    long lastMillis;
  }

  private final SecuritySettings settings;
  private final Map<ClientRequestProperties, Failures> failures = new ConcurrentHashMap<>();
  private Timer cleanupTimer;

  public AuthorizationAttackDetectorImpl(SecuritySettings settings) {
    this.settings = settings;
  }

  private long blockMillis() {
    return TimeUnit.SECONDS.toMillis(settings.getBlockTimeSeconds());
  }

  private void addFailure(ClientRequestProperties props) {
    // compute creates or updates the record in one step, so two concurrent failures of one client
    // both count. For example, a count of 2 becomes 4, not 3.
    failures.compute(props, (key, value) -> {
      Failures result = value != null ? value : new Failures();
      result.count++;
      result.lastMillis = System.currentTimeMillis();
      return result;
    });
  }

  /** A successful login clears the client's failures. */
  @Override
  public void onSessionCreated(String sessionId, ClientRequestProperties props) {
    failures.remove(props);
  }

  /** Closed sessions do not count as failures. */
  @Override
  public void onSessionClosed(String sessionId) {
  }

  @Override
  public void onSessionVerificationFailure(String sessionId, ClientRequestProperties props,
      FailureReason failureReason) {
    addFailure(props);
  }

  @Override
  public void onLoginVerificationFailure(ClientRequestProperties props) {
    addFailure(props);
  }

  @Override
  public boolean isBlocked(ClientRequestProperties props) {
    Failures found = failures.get(props);
    // With at most 3 failures and a 60 s block time, the third failure at time t blocks the client
    // until t + 60 s, and a fourth failure restarts that window.
    return found != null && found.count >= settings.getMaxVerificationFailures()
        && System.currentTimeMillis() - found.lastMillis < blockMillis();
  }

  @Override
  public boolean isBlockedLogin(ClientRequestProperties props) {
    // Login and session checks share one rule and one count.
    return isBlocked(props);
  }

  /** Forgets the failures older than the block time. */
  @Override
  public void doCleanup() {
    long now = System.currentTimeMillis();
    // A record exactly one block time old is removed, which matches isBlocked's strict comparison,
    // so cleanup never ends a block early.
    failures.values().removeIf(found -> now - found.lastMillis >= blockMillis());
  }

  @Override
  public synchronized void startCleanupTimer() {
    // Daemon mode keeps the timer thread from holding the JVM open.
    cleanupTimer = new Timer("AuthorizationAttackDetectorCleanup", true);
    // Timer.schedule rejects a period of zero or less, so a block time of 0 still schedules
    // cleanup every millisecond.
    long period = Math.max(1, blockMillis());
    cleanupTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        doCleanup();
      }
    }, period, period);
  }

  @Override
  public synchronized void stopCleanupTimer() {
    // The null check makes stopping without a start, or stopping twice, do nothing.
    if (cleanupTimer != null) {
      cleanupTimer.cancel();
      cleanupTimer = null;
    }
  }
}
