/*
 * Checks how CommonGqlExceptionHandler maps exceptions from a data fetcher to GraphQL errors.
 * handled() builds the handler parameters for field op in operation Op and waits for the handler's
 * result. errors() first wraps the exception in a CompletionException, which shows the handler
 * looks through that wrapper. The logger supplier hands the handler a RecordingLogger, so the log
 * entry for unknown exceptions can be asserted.
 */
package sk.quanorix.phoenix.common.graphql.executionstrategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import graphql.GraphQLError;
import graphql.Scalars;
import graphql.execution.DataFetcherExceptionHandlerParameters;
import graphql.execution.ExecutionStepInfo;
import graphql.execution.ResultPath;
import graphql.language.OperationDefinition;
import graphql.schema.DataFetchingEnvironmentImpl;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.UnavailableException;
import sk.quanorix.era.g2webconsole.server.modules.RecordingLogger;

class CommonGqlExceptionHandlerTest {

  private final RecordingLogger logger = new RecordingLogger();
  private final CommonGqlExceptionHandler handler = new CommonGqlExceptionHandler(() -> logger);

  /** The errors for {@code exception} thrown inside one wrapping exception by field "op". */
  private List<GraphQLError> errors(Throwable exception) {
    return handled(new CompletionException(exception));
  }

  /** The errors for {@code thrown} as the handler gets it from field "op". */
  private List<GraphQLError> handled(Throwable thrown) {
    // This path and the operation name Op are what the resulting errors report as path and
    // operationName.
    ResultPath path = ResultPath.rootPath().segment("op");
    DataFetcherExceptionHandlerParameters params = DataFetcherExceptionHandlerParameters
        .newExceptionParameters()
        .dataFetchingEnvironment(DataFetchingEnvironmentImpl.newDataFetchingEnvironment()
            .operationDefinition(OperationDefinition.newOperationDefinition().name("Op").build())
            .executionStepInfo(ExecutionStepInfo.newExecutionStepInfo()
                .type(Scalars.GraphQLString).path(path).build())
            .build())
        .exception(thrown)
        .build();
    // join blocks until the handler's future completes, and the error list is then read from its
    // result.
    return handler.handleException(params).join().getErrors();
  }

  @Test
  void eachExceptionBecomesItsError() {
    // A pending request becomes GqlPendingRequestError. Its extensions carry job ID 3, total 100
    // and processed 40, along with the field path and the operation name.
    GraphQLError pending = errors(new RequestPendingException(3, 100, 40)).get(0);
    assertInstanceOf(GqlPendingRequestError.class, pending);
    assertEquals(List.of("op"), pending.getPath());
    assertEquals("Op", pending.getExtensions().get("operationName"));
    assertEquals(3, pending.getExtensions().get("jobId"));
    assertEquals(100, pending.getExtensions().get("total"));
    assertEquals(40, pending.getExtensions().get("processed"));

    // UnavailableException becomes an error with a fixed message key, not with its own message.
    assertEquals("eset.unavailable.gwt.in.graphql",
        errors(new UnavailableException("down", null)).get(0).getMessage());
    assertEquals("Not found", errors(new EraRequestHandlingException("Not found")).get(0).getMessage());
    // An EraRequestHandlingException given without the wrapper and with a cause of its own still
    // yields its own message.
    assertEquals("Not found", handled(
        new EraRequestHandlingException("Not found", new IllegalStateException())).get(0).getMessage());

    // Any other exception becomes UnknownError and is logged with its class. has() matches the
    // leading words of that entry.
    assertInstanceOf(UnknownError.class, errors(new IllegalStateException("boom")).get(0));
    assertTrue(logger.has("error UnknownError: class java.lang.IllegalStateException"));

    // A cancelled fetch produces no errors.
    assertTrue(errors(new CancellationException()).isEmpty());
  }
}
