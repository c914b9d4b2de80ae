/*
 * Declares the login and unauthenticated password-change operations run over a gRPC Channel,
 * together with the result holders they return. A LoginResult is in one of three states: success
 * with user UUID, device id and Tokens; failure with a message, which may also flag that a
 * password change is needed; or second factor required. Each constructor sets the fields of the
 * other states to null or false. asFailedLoginResp turns the non-success states into a LoginResp.
 * Tokens keeps the access and refresh tokens alongside the client locale, user agent and
 * connection, so it can rebuild a refresh request.
 */
package sk.quanorix.era.g2webconsole.server.modules.authorization;

import io.grpc.Channel;

import java.util.function.Consumer;

import sk.quanorix.era.commons.server.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcchangenativeuserpasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcrefreshrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginrequest;
import sk.quanorix.era.g2webconsole.server.model.objects.ConnectionProto;
import sk.quanorix.era.g2webconsole.server.model.objects.IssuedTokenProto;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.LoginResp;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.Message;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.SecondFactorRequired;
import sk.quanorix.phoenix.common.logger.Logger;

/** AuthorizationModule responsibilities:
 * <br> - session management functions
 */
public interface AuthorizationModule {

  /**
   * Attempts to log in a user.
   */
  LoginResult login(
      Logger log,
      Channel openedChannel,
      Authserverapiloginrequest.RpcAuthServerApiLoginRequest loginRequest,
      Consumer<String> updateProgressStatus,
      Runnable onLoginSuccess,
      Runnable onLoginFailure
  );

  /**
   * Returns a ChangePwdResult; the no-argument form, with both fields null, is its only state
   * reporting neither failure nor a second factor.
   */
  ChangePwdResult changeUnauthenticatedNativeUserPassword(Logger log,
      Channel openedChannel,
      Authgrpcchangenativeuserpasswordrequest.RpcAuthGrpcChangeNativeUserPasswordRequest req,
      Runnable onLicenseExpired);

  /**
   * Immutable, with at most one of failed and secondFactorRequired set by any constructor.
   */
  public class ChangePwdResult {

    /* A non-null field <code>failed</code>
     * tells that the operation failed with a
     * non-localizable cause
     */
    private final Message failed;
    /* If non-null, <code>secondFactorRequired</code>
      tells that 2FA verification is needed
      by user to proceed
    */
    private final SecondFactorRequired secondFactorRequired;

    public ChangePwdResult() {
      this.failed = null;
      this.secondFactorRequired = null;
    }

    /**
     * Passing null yields the same state as the no-argument constructor.
     */
    public ChangePwdResult(Message failed) {
      this.failed = failed;
      this.secondFactorRequired = null;
    }

    public ChangePwdResult(SecondFactorRequired secondFactorRequired) {
      this.failed = null;
      this.secondFactorRequired = secondFactorRequired;
    }

    public Message getFailed() {
      return failed;
    }

    public SecondFactorRequired getSecondFactorRequired() {
      return secondFactorRequired;
    }
  }

  public class LoginResult {

    /* A non-null field <code>failed</code>
     * tells that login failed with a
     * non-localizable cause
     */
    private final Message failed;
    /* If non-null, <code>secondFactorRequired</code>
      tells that 2FA verification is needed
      by user to proceed
    */
    private final SecondFactorRequired secondFactorRequired;
    /**
     * Set only by the success constructor; null in the failure and second-factor states.
     */
    private final UuidProtobuf.Uuid userUuid;
    private final String deviceId;
    private final Tokens tokens;
    /* Change of password needed */
    private final boolean changePasswordRequired;

    public LoginResult(UuidProtobuf.Uuid userUuid, String deviceId, Tokens tokens) {
      this.userUuid = userUuid;
      this.deviceId = deviceId;
      this.tokens = tokens;

      this.failed = null;
      this.secondFactorRequired = null;
      this.changePasswordRequired = false;
    }

    public LoginResult(Message failed) {
      this.userUuid = null;
      this.deviceId = null;
      this.tokens = null;

      this.failed = failed;
      this.secondFactorRequired = null;
      this.changePasswordRequired = false;
    }

    /**
     * The changePasswordRequired flag is read only when failed is non-null, so LoginResult(null,
     * true) is reported like a success by asFailedLoginResp.
     */
    public LoginResult(Message failed, boolean changePasswordRequired) {
      this.userUuid = null;
      this.deviceId = null;
      this.tokens = null;

      this.failed = failed;
      this.secondFactorRequired = null;
      this.changePasswordRequired = changePasswordRequired;
    }

    public LoginResult(SecondFactorRequired secondFactorRequired) {
      this.userUuid = null;
      this.deviceId = null;
      this.tokens = null;

      this.failed = null;
      this.secondFactorRequired = secondFactorRequired;
      this.changePasswordRequired = false;
    }

    public UuidProtobuf.Uuid getUserUuid() {
      return userUuid;
    }

    public String getDeviceId() {
      return deviceId;
    }

    public Tokens getTokens() {
      return tokens;
    }

    public Message getFailed() {
      return failed;
    }

    /**
     * Derived from the null check rather than a separate flag, so a null argument to the
     * second-factor constructor reads as false here.
     */
    public boolean isSecondFactorRequired() {
      return secondFactorRequired != null;
    }

    /**
     * Second factor takes priority over failure. For example, LoginResult(msg, true) yields
     * LoginResp(true, msg), while LoginResult(msg) yields LoginResp(msg).
     */
    public LoginResp asFailedLoginResp() {
      if (secondFactorRequired != null) {
        return new LoginResp(secondFactorRequired);
      } else if (failed != null) {
        if (changePasswordRequired) {
          return new LoginResp(true, failed);
        }

        return new LoginResp(failed);
      }

      // Reached for the success state and for any instance built with null arguments.
      return null;
    }

    /**
     * The access token is held for callers, but only the refresh token and client details feed
     * toGrpcRefreshRequest.
     */
    public static class Tokens {

      private final IssuedTokenProto.AuthIssuedToken access;
      private final IssuedTokenProto.AuthIssuedToken refresh;

      private final String locale;
      private final String userAgent;
      private final ConnectionProto.Connection connectedFrom;

      public Tokens(IssuedTokenProto.AuthIssuedToken access, IssuedTokenProto.AuthIssuedToken refresh,
          String locale, String userAgent, ConnectionProto.Connection connectedFrom) {
        this.access = access;
        this.refresh = refresh;

        this.locale = locale;
        this.userAgent = userAgent;
        this.connectedFrom = connectedFrom;
      }

      /**
       * Copies locale, user agent and origin connection from the previous refresh request, so
       * every refresh repeats the same client details.
       */
      public Tokens(IssuedTokenProto.AuthIssuedToken access, IssuedTokenProto.AuthIssuedToken refresh,
          Authgrpcrefreshrequest.RpcAuthGrpcRefreshRequest refreshRequest) {
        this(access, refresh, refreshRequest.getLocale(), refreshRequest.getUserAgent(),
            refreshRequest.getConnectedFrom());
      }

      public IssuedTokenProto.AuthIssuedToken getAccess() {
        return access;
      }

      public IssuedTokenProto.AuthIssuedToken getRefresh() {
        return refresh;
      }

      public Authgrpcrefreshrequest.RpcAuthGrpcRefreshRequest toGrpcRefreshRequest() {
        // Protobuf builder setters reject null, so locale, userAgent, connectedFrom and the
        // refresh token data must all be non-null here.
        return Authgrpcrefreshrequest.RpcAuthGrpcRefreshRequest.newBuilder()
            .setRefreshToken(refresh.getTokenData())
            .setLocale(locale)
            .setUserAgent(userAgent)
            .setConnectedFrom(connectedFrom)
            .build();
      }
    }
  }

}
