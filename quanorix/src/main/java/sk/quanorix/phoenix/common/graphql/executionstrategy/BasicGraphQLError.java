package sk.quanorix.phoenix.common.graphql.executionstrategy;

import graphql.ErrorType;
import graphql.GraphQLError;
import graphql.execution.ResultPath;
import graphql.language.SourceLocation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GraphQL error of a data fetcher, with the path of the failed field and the operation name in its
 * extensions; it reports no source locations.
 */
public abstract class BasicGraphQLError implements GraphQLError {

  private final String operationName;
  private final ResultPath path;

  public BasicGraphQLError(String operationName, ResultPath path) {
    this.operationName = operationName;
    this.path = path;
  }

  @Override
  public List<Object> getPath() {
    return path != null ? path.toList() : null;
  }

  @Override
  public List<SourceLocation> getLocations() {
    return null;
  }

  @Override
  public ErrorType getErrorType() {
    return ErrorType.DataFetchingException;
  }

  @Override
  public Map<String, Object> getExtensions() {
    Map<String, Object> extensions = new LinkedHashMap<>();
    extensions.put("operationName", operationName);
    return extensions;
  }
}
