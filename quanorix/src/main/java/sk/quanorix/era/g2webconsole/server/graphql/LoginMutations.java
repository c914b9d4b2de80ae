/*
 * Provides the Mutation fields that need no session. login builds a login request from the GraphQL
 * arguments and the client's address and user agent, passes it to the session manager, and turns a
 * blocked address into a localized error. changeUnauthenticatedNativeUserPassword opens its own
 * gRPC channel for one call to the authorization module and maps the ChangePwdResult to a
 * LoginResp. Because the class implements Mutation, GraphQLApi wires its public methods on that
 * type.
 */
package sk.quanorix.era.g2webconsole.server.graphql;

import com.expediagroup.graphql.spring.operations.Mutation;

import graphql.schema.DataFetchingEnvironment;

import io.grpc.ManagedChannel;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

import sk.quanorix.era.commons.common.model.exceptions.AddressBlockedException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcchangenativeuserpasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginrequest;
import sk.quanorix.era.g2webconsole.server.model.objects.ConnectionProto;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationAttackDetector.ClientRequestProperties;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationModule;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionManager;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.LoginResp;
import sk.quanorix.era.g2webconsole.server.modules.config.IsConfigModule;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.ChannelFactory;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;
import sk.quanorix.phoenix.common.hostpage.RequestLocale;
import sk.quanorix.phoenix.common.localize.Locales;
import sk.quanorix.phoenix.common.logger.Logger;

/** Login and the change of a password before login. */
public class LoginMutations implements Mutation {

  private final IsConfigModule config;
  private final ServerSideSessionManager sessions;
  private final AuthorizationModule authorization;
  private final Locales locales;
  private final Logger logger;

  public LoginMutations(IsConfigModule config, ServerSideSessionManager sessions,
      AuthorizationModule authorization, Locales locales, Logger logger) {
    this.config = config;
    this.sessions = sessions;
    this.authorization = authorization;
    this.locales = locales;
    this.logger = logger;
  }

  /**
   * @return the new session's id, or the failure; the session's locale is the {@code locale}
   *     argument, else the request's
   */
  public LoginResp login(DataFetchingEnvironment env) throws EraRequestHandlingException {
    HttpServletRequest request = GraphQLApi.request(env);
    // The client's address and user agent come from the request; the login request below takes its
    // user agent and connectedFrom address from them.
    ClientRequestProperties client = ClientRequestProperties.createFromReq(request);
    // The locale argument wins, then the request's locale name. For example, with no argument and
    // a null request locale, the login request carries "en_US".
    String locale = env.getArgumentOrDefault("locale", new RequestLocale(request, locales).getLocaleName());
    try {
      return sessions.login(request, Authserverapiloginrequest.RpcAuthServerApiLoginRequest.newBuilder()
          .setUsername(env.getArgument("username"))
          .setPassword(env.getArgument("password"))
          .setLocale(StringUtils.defaultString(locale, "en_US"))
          .setUserAgent(StringUtils.defaultString(client.getUserAgent()))
          .setConnectedFrom(ConnectionProto.Connection.newBuilder().setIpAddress(client.getRemoteAddress()))
          .build());
    } catch (AddressBlockedException e) {
      // The blocked message uses the locale variable, not its "en_US" fallback.
      throw new EraRequestHandlingException(
          new LocalizationModuleImpl(locale).getLocalizedMessage("addressBlocked"));
    }
  }

  /** @return no failure and no second factor when the password is changed */
  public LoginResp changeUnauthenticatedNativeUserPassword(DataFetchingEnvironment env) {
    // Each call gets a fresh channel built from the connection settings merged with this request,
    // and the finally block shuts it down even when the call throws.
    ManagedChannel channel = ChannelFactory.buildChannel(
        config.getConnectionSettings().mergeFromRequest(GraphQLApi.request(env)), logger);
    try {
      AuthorizationModule.ChangePwdResult result = authorization.changeUnauthenticatedNativeUserPassword(
          logger, channel,
          Authgrpcchangenativeuserpasswordrequest.RpcAuthGrpcChangeNativeUserPasswordRequest.newBuilder()
              .setUsername(env.getArgument("username"))
              .setOldPassword(env.getArgument("oldPassword"))
              .setNewPassword(env.getArgument("newPassword"))
              .build(),
          () -> logger.warn("licenseExpired"));
      // A second factor is checked before failure. For example, a result with a second factor
      // returns that, one with only a failure returns the failure, and an empty one returns
      // LoginResp with a null string, which means success.
      if (result.getSecondFactorRequired() != null) {
        return new LoginResp(result.getSecondFactorRequired());
      }
      // The (String) cast picks the string constructor overload for the success case.
      return result.getFailed() != null ? new LoginResp(result.getFailed()) : new LoginResp((String) null);
    } finally {
      // shutdown starts an orderly close and does not wait for it to finish.
      channel.shutdown();
    }
  }
}
