/*
 * Calls the SessionManagement service of the management server over a channel that the caller
 * opens. Each request is encrypted with RpcEncryptionHelper, sent through a blocking stub, and the
 * reply is decrypted. A login reply becomes a LoginResult with a second factor, a password change
 * message, or tokens. A gRPC status error becomes a localized Message whose key depends on whether
 * the status was UNAUTHENTICATED. Callers learn of a successful login, wrong credentials and an
 * expired license through the callbacks they pass in.
 */
package sk.quanorix.era.g2webconsole.server.modules.authorization;

import io.grpc.Channel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.function.Consumer;

import sk.quanorix.era.commons.common.model.exceptions.ChangePasswordBadLoginException;
import sk.quanorix.era.commons.common.model.exceptions.ExceptionWithLocalizationKey;
import sk.quanorix.era.commons.common.model.exceptions.LoginFailedException;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcchangenativeuserpasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcchangenativeuserpasswordresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginresponse;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.Message;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.SecondFactorRequired;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcEncryptionHelper;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModule;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;
import sk.quanorix.era.server.SessionManagementGrpc;
import sk.quanorix.phoenix.common.logger.Logger;

/**
 * Logs in and changes passwords through the SessionManagement service of the management server.
 * Wrong credentials come back as the status UNAUTHENTICATED.
 */
public class AuthorizationModuleImpl implements AuthorizationModule {

  @Override
  public LoginResult login(Logger log, Channel openedChannel,
      Authserverapiloginrequest.RpcAuthServerApiLoginRequest loginRequest,
      Consumer<String> updateProgressStatus, Runnable onLoginSuccess, Runnable onLoginFailure) {
    // The request's locale drives the progress text and the failure texts, so they follow the
    // user's language.
    LocalizationModule localization = new LocalizationModuleImpl(loginRequest.getLocale());
    // Progress is reported before the blocking call, which can take as long as the server needs.
    updateProgressStatus.accept(localization.getLocalizedMessage("loginInProgress"));
    Authserverapiloginresponse.RpcAuthServerApiLoginResponse resp;
    try {
      resp = RpcEncryptionHelper.decryptMessage(SessionManagementGrpc.newBlockingStub(openedChannel)
          .login(RpcEncryptionHelper.encryptMessage(loginRequest)));
    } catch (StatusRuntimeException e) {
      // The username is sanitized before logging, and the password is never logged.
      log.warn("loginFailed", Logger.logSanitizeParam(loginRequest.getUsername()), e.getStatus());
      // Only UNAUTHENTICATED runs onLoginFailure, so a status such as UNAVAILABLE does not count
      // against the client.
      if (isUnauthenticated(e)) {
        onLoginFailure.run();
      }
      return new LoginResult(failure(localization, e, new LoginFailedException()));
    }
    // A second factor is checked before a password change. For example, a reply with both flags
    // set gives SecondFactorRequired, and onLoginSuccess runs only when neither flag is set.
    if (resp.getSecondFactorRequired()) {
      return new LoginResult(new SecondFactorRequired());
    }
    if (resp.getPasswordChangeRequired()) {
      return new LoginResult(new Message(localization.getLocalizedMessage("loginPasswordChangeRequired")), true);
    }
    onLoginSuccess.run();
    // The tokens carry the locale, user agent and connection taken from the request, not from the
    // reply.
    return new LoginResult(resp.getUserUuid(), resp.getDeviceId(),
        new LoginResult.Tokens(resp.getAccessToken(), resp.getRefreshToken(), loginRequest.getLocale(),
            loginRequest.getUserAgent(), loginRequest.getConnectedFrom()));
  }

  @Override
  public ChangePwdResult changeUnauthenticatedNativeUserPassword(Logger log, Channel openedChannel,
      Authgrpcchangenativeuserpasswordrequest.RpcAuthGrpcChangeNativeUserPasswordRequest req,
      Runnable onLicenseExpired) {
    Authgrpcchangenativeuserpasswordresponse.RpcAuthGrpcChangeNativeUserPasswordResponse resp;
    try {
      resp = RpcEncryptionHelper.decryptMessage(SessionManagementGrpc.newBlockingStub(openedChannel)
          .changeNativeUserPassword(RpcEncryptionHelper.encryptMessage(req)));
    } catch (StatusRuntimeException e) {
      log.warn("changePasswordFailed", Logger.logSanitizeParam(req.getUsername()), e.getStatus());
      // Unlike login, a failed password change runs no failure callback.
      return new ChangePwdResult(
          failure(new LocalizationModuleImpl(null), e, new ChangePasswordBadLoginException()));
    }
    // The license callback runs before the second factor check, so it fires even when a second
    // factor is required.
    if (resp.getLicenseExpired()) {
      onLicenseExpired.run();
    }
    if (resp.getSecondFactorRequired()) {
      return new ChangePwdResult(new SecondFactorRequired());
    }
    // An empty result means success; LoginMutations maps it to a LoginResp with a null string.
    return new ChangePwdResult();
  }

  private static boolean isUnauthenticated(StatusRuntimeException e) {
    return e.getStatus().getCode() == Status.Code.UNAUTHENTICATED;
  }

  /** The text of {@code badCredentials} for wrong credentials, else of a communication error. */
  private static Message failure(LocalizationModule localization, StatusRuntimeException e,
      ExceptionWithLocalizationKey badCredentials) {
    // For example, an UNAUTHENTICATED login gives the key of LoginFailedException, while
    // DEADLINE_EXCEEDED gives "communicationError".
    return new Message(localization.getLocalizedMessage(
        isUnauthenticated(e) ? badCredentials.getLocalizationKey() : "communicationError"));
  }
}
