package sk.quanorix.era.g2webconsole.server.modules;

import com.google.protobuf.Message;

import sk.quanorix.era.commons.common.callback.ValueCallbackSingleArgument;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequest;

/**
 * Sends RPC requests for a session. doRequestNoPending declares no RequestPendingException, so its
 * callers need not handle a pending state. In sendPendingRequest, R is the callback's value type
 * and M the expected response message class.
 */
public interface Requests {

  /**
   * Returns non-{@code null} {@link Message} response to the specified {@code rpc}.
   *
   * May throw {@link RequestPendingException} if the request is still pending.
   */
  <T extends Message> T doRequestAllowPending(
      RpcCallRequest rpc,
      ServerSideSessionData sessionData
  ) throws EraRequestHandlingException, RequestPendingException;

  /**
   * Returns non-{@code null} {@link Message} response to the specified {@code rpc}.
   *
   * @see Requests#doRequestAllowPending(RpcCallRequest, ServerSideSessionData)
   */
  <T extends Message> T doRequestNoPending(
      RpcCallRequest rpc,
      ServerSideSessionData sessionData
  ) throws EraRequestHandlingException;

  /**
   * Sends pending request with specified {@code timeOutMs}, {@code allowPending} processed by {@code callback} onto
   * {@code reqName} message.
   */
  <R, M extends Message> R sendPendingRequest(
      ServerSideSessionData sessionData,
      int timeOutMs,
      boolean allowPending,
      BusMessageType reqName,
      Class<M> messageClazz,
      ValueCallbackSingleArgument<R> callback
  ) throws RequestPendingException, EraRequestHandlingException;
}
