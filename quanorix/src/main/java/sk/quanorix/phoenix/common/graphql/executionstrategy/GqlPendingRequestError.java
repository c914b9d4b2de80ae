package sk.quanorix.phoenix.common.graphql.executionstrategy;

import graphql.execution.ResultPath;

import java.util.Map;

import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;

/**
 * The request is still pending; job id, total and processed in the extensions let the client ask
 * again.
 */
public class GqlPendingRequestError extends BasicGraphQLError {

  private final RequestPendingException pending;

  public GqlPendingRequestError(String operationName, RequestPendingException pending,
      ResultPath path) {
    super(operationName, path);
    this.pending = pending;
  }

  @Override
  public String getMessage() {
    return "Request pending";
  }

  @Override
  public Map<String, Object> getExtensions() {
    Map<String, Object> extensions = super.getExtensions();
    extensions.put("jobId", pending.getJobId());
    extensions.put("total", pending.getTotal());
    extensions.put("processed", pending.getProcessed());
    return extensions;
  }
}
