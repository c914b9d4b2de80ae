/*
 * Carries one of four login outcomes, chosen by which public constructor is used: a session id, a
 * failure message, a failure with a password-change flag, or a pending second factor. Every field
 * is final, and the ones a constructor does not set stay null or false.
 */
package sk.quanorix.era.g2webconsole.server.modules.authorization.dto;

/** Answer to a login: the new session's id, or why there is none. */
public class LoginResp {

  private final String sessionID;
  private final Message failed;
  private final boolean changePasswordRequired;
  private final SecondFactorRequired secondFactorRequired;

  public LoginResp(String sessionID) {
    this(sessionID, null, false, null);
  }

  public LoginResp(Message failed) {
    this(null, failed, false, null);
  }

  public LoginResp(boolean changePasswordRequired, Message failed) {
    this(null, failed, changePasswordRequired, null);
  }

  public LoginResp(SecondFactorRequired secondFactorRequired) {
    this(null, null, false, secondFactorRequired);
  }

  private LoginResp(String sessionID, Message failed, boolean changePasswordRequired,
      SecondFactorRequired secondFactorRequired) {
    this.sessionID = sessionID;
    this.failed = failed;
    this.changePasswordRequired = changePasswordRequired;
    this.secondFactorRequired = secondFactorRequired;
  }

  public String getSessionID() {
    return sessionID;
  }

  public Message getFailed() {
    return failed;
  }

  public boolean isChangePasswordRequired() {
    return changePasswordRequired;
  }

  /**
   * Only presence matters here, since SecondFactorRequired carries no data: any instance makes
   * this true.
   */
  public boolean isSecondFactorRequired() {
    return secondFactorRequired != null;
  }
}
