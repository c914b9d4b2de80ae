/*
 * Registers three transformers on the base handler, mapping pending-request, unavailable and
 * request-handling exceptions to specific GraphQL errors. The base tries transformers in the order
 * they were added and uses the first match, so this order decides the outcome when an exception is
 * an instance of more than one of these classes.
 */
package sk.quanorix.phoenix.common.graphql.executionstrategy;

import javax.inject.Inject;
import javax.inject.Provider;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.UnavailableException;
import sk.quanorix.phoenix.common.logger.Logger;

public class CommonGqlExceptionHandler extends GqlExceptionHandler {

  @Inject
  public CommonGqlExceptionHandler(Provider<Logger> logger) {
    super(logger);

    addTransformer(new TransformerByClass<>(RequestPendingException.class,
      args -> new GqlPendingRequestError(args.operationName,
          (RequestPendingException) args.exception, args.path)));

    addTransformer(new TransformerByClass<>(UnavailableException.class, args -> {
      // Only a fixed warning is logged, not the exception itself, and the client gets a fixed
      // message key instead of the exception's text.
      logger.get().warn("UnavailableException in graphql call");
      return new GqlRequestHandlingError(args.operationName, "eset.unavailable.gwt.in.graphql",
          args.path);
    }));

    addTransformer(new TransformerByClass<>(EraRequestHandlingException.class, args -> {
      Throwable error = args.exception;
      // getLocalizedMessage is used only when getMessage is null.
      String message = error.getMessage() != null ? error.getMessage() : error.getLocalizedMessage();
      logger.get().warn("EraRequestHandlingException: " + message);
      // The warn line carries only the message; the full stack trace is logged at debug level.
      logger.get().debug("EraRequestHandlingException: " + message, error);
      return new GqlRequestHandlingError(args.operationName, (EraRequestHandlingException) error,
          args.path);
    }));
  }
}
