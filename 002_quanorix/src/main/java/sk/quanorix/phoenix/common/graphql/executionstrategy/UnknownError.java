package sk.quanorix.phoenix.common.graphql.executionstrategy;

import graphql.ErrorType;
import graphql.execution.ResultPath;
import graphql.language.SourceLocation;

import java.util.List;

/** An exception that no transformer handles; its details stay in the log. */
public class UnknownError extends BasicGraphQLError {

  public UnknownError(String operationName, ResultPath path) {
    super(operationName, path);
  }

  @Override
  public String getMessage() {
    return "Unknown error";
  }

  @Override
  public List<SourceLocation> getLocations() {
    return null;
  }

  @Override
  public ErrorType getErrorType() {
    return ErrorType.DataFetchingException;
  }
}
