package sk.quanorix.phoenix.common.graphql.executionstrategy;

import graphql.execution.ResultPath;

/** An exception that no transformer handles; its details stay in the log. */
public class UnknownError extends BasicGraphQLError {

  public UnknownError(String operationName, ResultPath path) {
    super(operationName, path);
  }

  @Override
  public String getMessage() {
    return "Unknown error";
  }
}
