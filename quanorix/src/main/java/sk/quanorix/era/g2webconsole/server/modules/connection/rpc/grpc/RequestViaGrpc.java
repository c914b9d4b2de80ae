/*
 * Every request method ends in send, which runs the GrpcTesting overrides first and then blocks on
 * the call's future. The call gets a deadline only when sendPendingRequest passes a positive
 * timeout. Failures are sorted into interruption, server unavailability, other gRPC errors and
 * reflection errors, and each becomes its own error through Errors or UnavailableException.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.Message;

import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.MetadataUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import sk.quanorix.era.commons.common.callback.ValueCallbackSingleArgument;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.UnavailableException;
import sk.quanorix.era.g2webconsole.server.modules.Errors;
import sk.quanorix.era.g2webconsole.server.modules.Requests;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequest;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcEncryptionHelper;

/**
 * Sends the requests over gRPC: the stub method of the request message (GrpcMapping) is called on
 * the session's channel with its access token, and the answer is decrypted.
 */
public class RequestViaGrpc implements Requests {

  /** Header that carries the session's access token on every call. */
  public static final Metadata.Key<String> ACCESS_TOKEN =
      Metadata.Key.of("access-token", Metadata.ASCII_STRING_MARSHALLER);

  private final Errors errors = new Errors();

  /** @return a stub on the session's channel that sends its access token */
  public static <T extends AbstractStub<T>> T initStub(ServerSideSessionData sessionData,
      Function<Channel, T> stubFactory) {
    // Wraps the channel on each call, so stubs built here carry the token header without the
    // caller adding it.
    return stubFactory.apply(channel(sessionData));
  }

  private static Channel channel(ServerSideSessionData sessionData) {
    // A fresh Metadata holding only the access token is attached to every call made through the
    // returned channel.
    Metadata headers = new Metadata();
    headers.put(ACCESS_TOKEN, sessionData.getTokens().getAccess().getTokenData());
    return ClientInterceptors.intercept(sessionData.getChannel(),
        MetadataUtils.newAttachHeadersInterceptor(headers));
  }

  @Override
  public <T extends Message> T doRequestAllowPending(RpcCallRequest rpc,
      ServerSideSessionData sessionData) throws EraRequestHandlingException {
    // Pending answers get no separate handling here: both variants block until the final answer.
    return doRequestNoPending(rpc, sessionData);
  }

  @Override
  public <T extends Message> T doRequestNoPending(RpcCallRequest rpc,
      ServerSideSessionData sessionData) throws EraRequestHandlingException {
    // 0 means no deadline, so this waits until the server answers or the call fails.
    return send(rpc, sessionData, 0);
  }

  /**
   * Sends the request of type {@code reqName} with no field set, waiting at most
   * {@code timeOutMs}, and hands the answer to {@code callback}.
   */
  @Override
  public <R, M extends Message> R sendPendingRequest(ServerSideSessionData sessionData,
      int timeOutMs, boolean allowPending, BusMessageType reqName, Class<M> messageClazz,
      ValueCallbackSingleArgument<R> callback) throws EraRequestHandlingException {
    // The response type is null because messageClazz supplies the answer's class instead. For
    // example, passing GetAllUsageDefinitionsRequest sends an empty
    // RpcGetAllUsageDefinitionsRequest.
    RpcCallRequest rpc =
        new RpcCallRequestExt<M>(new BusMessage(reqName.getDefaultInstance(), reqName), null);
    M response = messageClazz.cast(send(rpc, sessionData, timeOutMs));
    return callback.call(response);
  }

  /** A {@code timeoutMs} of 0 waits without a deadline. */
  private <T extends Message> T send(RpcCallRequest rpc, ServerSideSessionData sessionData,
      long timeoutMs) throws EraRequestHandlingException {
    // This runs before the mapping lookup, so a testing delay or error applies even to a request
    // that has no mapped method.
    applyTesting(sessionData);
    Message request = rpc.getRequestMessage();
    GrpcMapping.StubMethodInfo<T> stubInfo = GrpcMapping.getStubInfo(request);
    if (stubInfo == null) {
      throw errors.prepareOtherError(sessionData,
          new IllegalArgumentException("No gRPC method for " + request.getClass().getName()));
    }
    // A new stub is made per call, and withDeadlineAfter returns a copy, so the reassignment is
    // required.
    AbstractStub<?> stub = stubInfo.stub(channel(sessionData));
    if (timeoutMs > 0) {
      stub = stub.withDeadlineAfter(timeoutMs, TimeUnit.MILLISECONDS);
    }
    try {
      // The mapped method is invoked reflectively with the request as its one argument, and the
      // cast assumes it returns a ListenableFuture.
      @SuppressWarnings("unchecked")
      ListenableFuture<T> future = (ListenableFuture<T>) stubInfo.getMethod().invoke(stub, request);
      // get blocks this thread until the server answers, and a failed call surfaces as
      // ExecutionException.
      return RpcEncryptionHelper.decryptMessage(future.get());
    } catch (InterruptedException e) {
      // Restores the interrupt flag that catching InterruptedException cleared, so callers further
      // up still see it.
      Thread.currentThread().interrupt();
      throw Errors.onGrpcInterrupted(sessionData, e);
    } catch (ExecutionException e) {
      // Only UNAVAILABLE is singled out. Deadline expiry and every other status fall through to
      // onGrpcExecution.
      if (e.getCause() instanceof StatusRuntimeException && Status.Code.UNAVAILABLE.equals(
          ((StatusRuntimeException) e.getCause()).getStatus().getCode())) {
        sessionData.log().warn("serverUnavailableForCall", request.getClass().getSimpleName());
        throw new UnavailableException(sessionData.getModuleFactory().getLocalizationModule()
            .getLocalizedMessage("serverUnavailable"), e.getCause());
      }
      throw Errors.onGrpcExecution(sessionData, e);
    } catch (ReflectiveOperationException e) {
      throw errors.prepareOtherError(sessionData, e);
    }
  }

  /** The test overrides of GrpcTesting, present only with dev tools enabled. */
  private void applyTesting(ServerSideSessionData sessionData) throws EraRequestHandlingException {
    // A null result means no overrides are active, and then none of the steps below run.
    GrpcTesting.Testing testing = GrpcTesting.get();
    if (testing == null) {
      return;
    }
    if (testing.delay() != null) {
      try {
        Thread.sleep(testing.delay());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw Errors.onGrpcInterrupted(sessionData, e);
      }
    }
    // unexpectedError is checked first. When it is set, error() becomes the text of an
    // IllegalStateException reported as another error, not thrown as a request error.
    if (testing.unexpectedError()) {
      throw errors.prepareOtherError(sessionData, new IllegalStateException(testing.error()));
    }
    if (testing.error() != null) {
      // Otherwise, a non-null error() is thrown directly as a request handling error with that
      // text.
      throw new EraRequestHandlingException(testing.error());
    }
  }
}
