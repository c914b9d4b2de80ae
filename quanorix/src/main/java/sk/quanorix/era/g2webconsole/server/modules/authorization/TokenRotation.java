/*
 * Declares a single operation that takes the current login tokens, a gRPC channel, a logger and
 * client interceptors, and returns a replacement set of tokens.
 */
package sk.quanorix.era.g2webconsole.server.modules.authorization;

import io.grpc.Channel;
import io.grpc.ClientInterceptor;

import sk.quanorix.phoenix.common.logger.Logger;

public interface TokenRotation {

  AuthorizationModule.LoginResult.Tokens getNewTokens(
      Channel channel,
      Logger logger,
      AuthorizationModule.LoginResult.Tokens currentTokens,
      ClientInterceptor[] interceptors);
}
