package sk.quanorix.era.g2webconsole.server.modules.authorization;

import io.grpc.ManagedChannel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import sk.quanorix.era.commons.common.model.exceptions.AddressBlockedException;
import sk.quanorix.era.commons.common.model.exceptions.SessionNotValidException;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginrequest;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationAttackDetector.ClientRequestProperties;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationAttackDetector.FailureReason;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.LoginResp;
import sk.quanorix.era.g2webconsole.server.modules.config.IsConfigModule;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.ChannelFactory;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;
import sk.quanorix.phoenix.common.logger.Logger;

/**
 * Creates a session after a successful login and validates the session of each request, reporting
 * failures to the attack detector.
 */
public class ServerSideSessionManager {

  private final Map<String, ServerSideSessionData> sessions = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();
  private final IsConfigModule config;
  private final AuthorizationAttackDetector attackDetector;
  private final AuthorizationModule authorizationModule;
  private final Logger logger;

  public ServerSideSessionManager(IsConfigModule config, AuthorizationAttackDetector attackDetector,
      AuthorizationModule authorizationModule, Logger logger) {
    this.config = config;
    this.attackDetector = attackDetector;
    this.authorizationModule = authorizationModule;
    this.logger = logger;
  }

  /**
   * Logs the client in on a new channel to the management server. A blocked client is refused
   * before the server is asked, a failed login is reported to the attack detector, and a
   * successful one creates the session with the channel and the tokens.
   *
   * @return the new session's id, or the failure
   */
  public LoginResp login(HttpServletRequest req,
      Authserverapiloginrequest.RpcAuthServerApiLoginRequest loginRequest)
      throws AddressBlockedException {
    ClientRequestProperties client = ClientRequestProperties.createFromReq(req);
    if (attackDetector.isBlockedLogin(client)) {
      logger.warn("loginBlocked", client);
      throw new AddressBlockedException(client.toString());
    }
    ManagedChannel channel =
        ChannelFactory.buildChannel(config.getConnectionSettings().mergeFromRequest(req), logger);
    String userName = Logger.logSanitizeParam(loginRequest.getUsername());
    AuthorizationModule.LoginResult result = authorizationModule.login(logger, channel,
        loginRequest, logger::debug, () -> logger.info("loginSucceeded", userName, client),
        () -> attackDetector.onLoginVerificationFailure(client));
    if (result.getTokens() == null) {
      channel.shutdown();
      return result.asFailedLoginResp();
    }
    String sessionId = new BigInteger(160, random).toString(32);
    sessions.put(sessionId, new ServerSideSessionData(client, channel,
        result.getTokens(), new LocalizationModuleImpl(loginRequest.getLocale()), logger));
    attackDetector.onSessionCreated(sessionId, client);
    return new LoginResp(sessionId);
  }

  /**
   * @return the session {@code sessionID} of the client that sends {@code req}
   * @throws SessionNotValidException the id is unknown or expired, or another client sends it
   * @throws AddressBlockedException the client is blocked
   */
  public ServerSideSessionData validateSession(String sessionID, HttpServletRequest req)
      throws SessionNotValidException, AddressBlockedException {
    ClientRequestProperties client = ClientRequestProperties.createFromReq(req);
    if (attackDetector.isBlocked(client)) {
      throw new AddressBlockedException(client.toString());
    }
    ServerSideSessionData data = sessionID == null ? null : sessions.get(sessionID);
    FailureReason failure = null;
    if (data == null) {
      failure = FailureReason.INVALID_ID;
    } else if (!Objects.equals(data.getClient().getRemoteAddress(), client.getRemoteAddress())) {
      failure = FailureReason.WRONG_ADDRESS;
    } else if (!Objects.equals(data.getClient().getUserAgent(), client.getUserAgent())) {
      failure = FailureReason.WRONG_USER_AGENT;
    } else if (!Objects.equals(data.getClient().getAcceptLanguage(), client.getAcceptLanguage())) {
      failure = FailureReason.WRONG_ACCEPT_LANGUAGE;
    }
    if (failure != null) {
      attackDetector.onSessionVerificationFailure(sessionID, client, failure);
      throw new SessionNotValidException(failure.name());
    }
    long idleMillis = TimeUnit.MINUTES.toMillis(
        config.getUserDefaultSettings().getAutoLogoutTimeInMinutes());
    if (System.currentTimeMillis() - data.getLastAccessMillis() > idleMillis) {
      sessions.remove(sessionID);
      data.getChannel().shutdown();
      attackDetector.onSessionClosed(sessionID);
      throw new SessionNotValidException("expired");
    }
    data.touch();
    return data;
  }
}
