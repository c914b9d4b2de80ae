/*
 * Implements graphql-java's DataFetcherExceptionHandler for exceptions thrown by data fetchers.
 * Each exception is unwrapped one level and packed into TransformArgs with the operation name,
 * path and environment. It is then offered to the registered Transformers in the order they were
 * added, and the first one that handles it builds the GraphQLError. When none matches, the
 * exception is logged as an error and an UnknownError is returned. Cancellations yield a result
 * with no error, and subclasses register their transformers in their constructors through
 * addTransformer.
 */
package sk.quanorix.phoenix.common.graphql.executionstrategy;

import graphql.GraphQLError;
import graphql.execution.DataFetcherExceptionHandler;
import graphql.execution.DataFetcherExceptionHandlerParameters;
import graphql.execution.DataFetcherExceptionHandlerResult;
import graphql.execution.ResultPath;
import graphql.schema.DataFetchingEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Provider;

import sk.quanorix.phoenix.common.logger.Logger;

public class GqlExceptionHandler implements DataFetcherExceptionHandler {

  public static class TransformArgs {

    public final String operationName;

    public final Throwable exception;

    public final ResultPath path;

    public final DataFetchingEnvironment env;

    public TransformArgs(String operationName, Throwable exception, ResultPath path,
        DataFetchingEnvironment env) {
      this.operationName = operationName;
      this.exception = exception;
      this.path = path;
      this.env = env;
    }
  }

  public interface Transformer {

    boolean handles(Throwable error);

    GraphQLError toGqlError(TransformArgs args);
  }

  /**
   * Matching uses isInstance, so subclasses of the given class are handled too, and so is an
   * interface's implementors.
   */
  public static class TransformerByClass<M> implements Transformer {

    private final Class<M> clazz;
    private final Function<TransformArgs, GraphQLError> transform;

    public TransformerByClass(Class<M> errorClazz,
        Function<TransformArgs, GraphQLError> transform) {
      this.clazz = errorClazz;
      this.transform = transform;
    }

    public boolean handles(Throwable error) {
      return clazz.isInstance(error);
    }

    public GraphQLError toGqlError(TransformArgs args) {
      return transform.apply(args);
    }
  }

  /**
   * Searched front to back by toError, and addTransformer appends, so a transformer registered
   * earlier wins over a later one that also matches.
   */
  private final List<Transformer> transformers = new LinkedList<>();
  private final Provider<Logger> logger;

  @Inject
  public GqlExceptionHandler(Provider<Logger> logger) {
    this.logger = logger;
  }

  public void addTransformer(Transformer transformer) {
    transformers.add(transformer);
  }

  private GraphQLError toError(TransformArgs args) {
    Throwable exception = args.exception;
    for (Transformer transformer : transformers) {
      if (transformer.handles(exception)) {
        return transformer.toGqlError(args);
      }
    }

    // Reached only when no registered transformer claims the exception; the client gets an
    // UnknownError while the log gets the class and stack trace.
    logger.get().error("UnknownError: " + exception.getClass(), exception);
    return new UnknownError(args.operationName, args.path);
  }

  @Override
  public CompletableFuture<DataFetcherExceptionHandlerResult> handleException(
      DataFetcherExceptionHandlerParameters params) {
    // Exactly one level of wrapper is unwrapped: the exception inside a CompletionException or an
    // InvocationTargetException. Transformers see that cause rather than the wrapper.
    Throwable exception = params.getException() instanceof CompletionException
        || params.getException() instanceof InvocationTargetException
        ? params.getException().getCause()
        : params.getException();
    ResultPath path = params.getPath();
    String operationName = params.getDataFetchingEnvironment().getOperationDefinition().getName();
    TransformArgs args = new TransformArgs(operationName, exception, path,
        params.getDataFetchingEnvironment());

    // The check runs after unwrapping, so a CompletionException wrapping a CancellationException
    // also produces a result with no error instead of an UnknownError.
    if (exception instanceof CancellationException) {
      return CompletableFuture
          .completedFuture(new DataFetcherExceptionHandlerResult.Builder().build());
    } else {
      return CompletableFuture.completedFuture(
          new DataFetcherExceptionHandlerResult.Builder().error(toError(args)).build());
    }
  }
}
