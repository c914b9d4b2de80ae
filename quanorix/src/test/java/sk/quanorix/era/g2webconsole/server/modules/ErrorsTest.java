/*
 * Checks how Errors turns failed gRPC calls and other exceptions into localized
 * EraRequestHandlingException messages, and what it logs. The session and the tests share one
 * RecordingLogger, so each test can assert both the message text and the logged key. An
 * UnavailableException is expected to come out of onOtherError unchanged.
 */
package sk.quanorix.era.g2webconsole.server.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.grpc.Status;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.UnavailableException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;

class ErrorsTest {

  private final RecordingLogger logger = new RecordingLogger();
  /**
   * Only localization and logging are supplied, so the message texts below come from
   * LocalizationModuleImpl and the log entries land in logger.
   */
  private final ServerSideSessionData session =
      new ServerSideSessionData(null, null, null, new LocalizationModuleImpl(null), logger);

  @Test
  void deadlineExceededGivesTheNetworkTimeoutText() {
    // A deadline status wrapped in ExecutionException is the timeout case. It yields the time-out
    // text and an error entry with the networkCallTimeoutForCall key.
    EraRequestHandlingException e = Errors.onGrpcExecution(session,
        new ExecutionException(Status.DEADLINE_EXCEEDED.asRuntimeException()));

    assertEquals("The server did not answer in time", e.getLocalizedMessage());
    assertTrue(logger.has("error networkCallTimeoutForCall"));
  }

  @Test
  void otherCausesGiveTheNestedOtherErrorText() {
    // Any other cause gets the generic request-failed prefix, and its suffix depends on the cause.
    // A gRPC status gives the unknown-error text, an IOException gives the communication text, and
    // an EraRequestHandlingException gives its own message.
    assertEquals("The request failed: Unknown error", Errors.onGrpcExecution(session,
        new ExecutionException(Status.INTERNAL.asRuntimeException())).getLocalizedMessage());
    assertEquals("The request failed: Communication with the server failed",
        new Errors().prepareOtherError(session, new IOException("reset")).getLocalizedMessage());
    assertEquals("The request failed: Not found", new Errors().prepareOtherError(session,
        new EraRequestHandlingException("Not found")).getLocalizedMessage());
    assertTrue(logger.has("error otherFailureForCall"));

    // assertSame shows that onOtherError rethrows the same UnavailableException instance instead
    // of wrapping it.
    UnavailableException unavailable = new UnavailableException("down", null);
    assertSame(unavailable, assertThrows(UnavailableException.class,
        () -> new Errors().onOtherError(session, unavailable)));
  }
}
