package sk.quanorix.era.g2webconsole.server.modules.authorization;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

/**
 * Receives session and login verification failures per client and answers whether that client is
 * blocked.
 */
public interface AuthorizationAttackDetector {

  /**
   * Enum representing the possible reasons for a failed session verification.
   *
   */
  enum FailureReason {
    INVALID_ID,
    WRONG_ADDRESS,
    WRONG_USER_AGENT,
    WRONG_ACCEPT_LANGUAGE,
    NO_COOKIE_FOR_SESSION_ID,
    /**
     * Covers failures that match none of the specific reasons above.
     */
    OTHER
  }

  /**
   * Class containing important client details taken from request attributes
   */
  class ClientRequestProperties {

    private final String remoteAddress;
    private final String userAgent;
    private final String acceptLanguage;

    public ClientRequestProperties(String remoteAddress, String userAgent, String acceptLanguage) {
      this.remoteAddress = remoteAddress;
      this.userAgent = userAgent;
      this.acceptLanguage = acceptLanguage;
    }

    /**
     * Values come from request attributes, not headers, so something must set them beforehand. A
     * missing attribute leaves the field null, and a non-String value throws ClassCastException.
     */
    public static ClientRequestProperties createFromReq(HttpServletRequest req) {
      return new ClientRequestProperties(
          (String) req.getAttribute("remoteIP"),
          (String) req.getAttribute("remoteUserAgent"),
          (String) req.getAttribute("remoteAcceptLanguage"));
    }

    public String getRemoteAddress() {
      return remoteAddress;
    }

    public String getUserAgent() {
      return userAgent;
    }

    public String getAcceptLanguage() {
      return acceptLanguage;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      // getClass rather than instanceof, so a subclass instance is never equal to this class.
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      ClientRequestProperties that = (ClientRequestProperties) o;
      // All three fields take part, and two nulls count as equal. A client differing only in user
      // agent or language is therefore a different client.
      return Objects.equals(remoteAddress, that.remoteAddress)
          && Objects.equals(userAgent, that.userAgent)
          && Objects.equals(acceptLanguage, that.acceptLanguage);
    }

    @Override
    public int hashCode() {
      return Objects.hash(remoteAddress, userAgent, acceptLanguage);
    }

    @Override
    public String toString() {
      return String.format("remoteAddress: %s [user-agent: %s; accept-language: %s]",
          remoteAddress, userAgent, acceptLanguage);
    }
  }

  /**
   * Called when a session is created.
   */
  void onSessionCreated(String sessionId, ClientRequestProperties props);

  /**
   * Called when a session expires or is invalidated.
   */
  void onSessionClosed(String sessionId);

  /**
   * Called on an unsuccessful session verification.
   */
  void onSessionVerificationFailure(String sessionId, ClientRequestProperties props, FailureReason failureReason);

  /**
   * Analogous to {@link AuthorizationAttackDetector#onSessionVerificationFailure(String, ClientRequestProperties, FailureReason)},
   * called on an unsuccessful login.
   */
  void onLoginVerificationFailure(ClientRequestProperties props);

  /**
   * Checks whether a client is currently blocked from creating a session.
   */
  boolean isBlocked(ClientRequestProperties props);

  /**
   * Checks whether a client is currently blocked from logging in.
   */
  boolean isBlockedLogin(ClientRequestProperties props);

  void doCleanup();

  void startCleanupTimer();

  /**
   * Stops the session cleanup timer.
   */
  void stopCleanupTimer();
}
