/*
 * Builds EraRequestHandlingException instances whose text comes from the session's localization
 * module, and logs each failure through the session logger. Some instance methods throw directly,
 * while others return an exception for the caller to throw. The static gRPC helpers create a new
 * Errors and map an ExecutionException's cause: a DEADLINE_EXCEEDED status becomes the
 * network-timeout message, and any other cause goes through the generic other-error path. No state
 * is kept between calls, and every call reads localization from data.getModuleFactory().
 */
package sk.quanorix.era.g2webconsole.server.modules;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import sk.quanorix.era.commons.common.model.exceptions.LocalizedEraException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.UnavailableException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModule;

public class Errors {

  /**
   * {@code throw} {@link EraRequestHandlingException} with localized message, logging the calling stack frame.
   */
  public void onInsufficientParameters(ServerSideSessionData data) throws EraRequestHandlingException {
    // Index 1 + 2 = 3 skips getStackTrace, printCurrentStackSingle and this method, so the log
    // names the frame of whoever called onInsufficientParameters.
    logError(data, "insufficientArgumentsForCall", printCurrentStackSingle(2));
    throw localized(data, "insufficientArgumentsForCall", "unknown");
  }

  /**
   * Returns non-{@code null} {@link EraRequestHandlingException} to {@code throw} with localized message.
   */
  public static EraRequestHandlingException onGrpcInterrupted(ServerSideSessionData data, InterruptedException e) {
    Errors errors = new Errors();
    // The error passed on is a new IllegalStateException, so its text is what gets logged. The
    // user sees the unknownError text, because it is neither a LocalizedEraException nor an
    // IOException.
    return errors.prepareOtherError(data, new IllegalStateException("Interrupted while waiting"));
  }

  /**
   * Returns non-{@code null} {@link EraRequestHandlingException} to {@code throw} with logged & localized message.
   */
  public static EraRequestHandlingException onGrpcExecution(ServerSideSessionData data, ExecutionException e) {
    Errors errors = new Errors();
    // Only a StatusRuntimeException cause with code DEADLINE_EXCEEDED counts as a timeout; any
    // other code, or any other cause type, falls through to prepareOtherError.
    if (e.getCause() instanceof StatusRuntimeException) {
      if (Status.Code.DEADLINE_EXCEEDED.equals(((StatusRuntimeException) e.getCause()).getStatus().getCode())) {
        return errors.prepareNetworkTimeout(data);
      }
    }
    return errors.prepareOtherError(data, e.getCause());
  }

  /**
   * The log uses the key networkCallTimeoutForCall, while the user-facing text uses the different
   * key networkCallTimeout.
   */
  public EraRequestHandlingException prepareNetworkTimeout(ServerSideSessionData data) {
    logError(data, "networkCallTimeoutForCall");
    return localized(data, "networkCallTimeout");
  }

  /**
   * {@code throw} {@link EraRequestHandlingException} with logged & localized message.
   */
  public void onOtherError(ServerSideSessionData data, Throwable e) throws EraRequestHandlingException {
    // An UnavailableException is rethrown unchanged, so it is neither logged as an error nor
    // wrapped into the generic other-error message.
    if (e instanceof UnavailableException) {
      data.log().info("Rethrowing UnavailableException");
      throw (UnavailableException) e;
    }

    throw prepareOtherError(data, e);
  }

  public EraRequestHandlingException prepareOtherError(ServerSideSessionData data, Throwable e) {
    LocalizationModule localization = data.getModuleFactory().getLocalizationModule();
    // The log text and the user text are derived separately. An IOException with message
    // "Connection reset" logs "Connection reset" but shows the communicationError text nested
    // inside otherErrorMessage via nestedErrorMessage.
    String localizedExMsgForLog = getLocalizedMessageOrUnknownForLogging(e, localization);
    logError(data, "otherFailureForCall", "", localizedExMsgForLog);

    String localizedExMsg = getLocalizedMessageOrUnknown(e, localization);
    String msg = localization.getLocalizedMessage(
        "nestedErrorMessage",
        localization.getLocalizedMessage("otherErrorMessage"),
        localizedExMsg
    );
    return new EraRequestHandlingException(msg, e);
  }

  /**
   * Returns {@link EraRequestHandlingException} to {@code throw} with localized message.
   */
  public EraRequestHandlingException localized(ServerSideSessionData data, String messageResourceId, String... params) {
    LocalizationModule localization = data.getModuleFactory().getLocalizationModule();
    return new EraRequestHandlingException(localization.getLocalizedMessage(messageResourceId, params));
  }

  private void logError(ServerSideSessionData data, String messageResourceId, Object... params) {
    data.log().error(messageResourceId, params);
  }

  private static String getLocalizedMessageOrUnknown(Throwable e, LocalizationModule l) {
    // A LocalizedEraException with a null or empty message is not trusted here and ends up as
    // unknownError.
    if (e != null && e instanceof LocalizedEraException && e.getLocalizedMessage() != null
        && !e.getLocalizedMessage().isEmpty()) {

      return e.getLocalizedMessage();
    } else if (e != null && e instanceof IOException) {
      return l.getLocalizedMessage("communicationError");
    } else {
      return l.getLocalizedMessage("unknownError");
    }
  }

  /**
   * Unlike the user-facing variant, any exception type contributes its own message to the log.
   */
  private static String getLocalizedMessageOrUnknownForLogging(Throwable e, LocalizationModule l) {
    if (e == null) {
      return l.getLocalizedMessage("unknownError");
    } else if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
      return e.getLocalizedMessage();
    } else {
      // Used when the message is null or empty, so the log still shows at least the exception
      // class.
      return e.toString();
    }
  }

  private String printCurrentStackSingle(int level) {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    // The assert runs only when assertions are enabled; without them a short stack would fail on
    // the array index instead.
    assert (level + 1) < stack.length;
    return stack[1 + level].toString();
  }
}
