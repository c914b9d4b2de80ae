/*
 * GraphQL error of type DataFetchingException whose message comes from an
 * EraRequestHandlingException or from a given string. A blank message is replaced with a fixed
 * fallback text, so getMessage never returns null or blank; source locations are not reported.
 */
package sk.quanorix.phoenix.common.graphql.executionstrategy;

import graphql.ErrorType;
import graphql.execution.ResultPath;
import graphql.language.SourceLocation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;

public class GqlRequestHandlingError extends BasicGraphQLError {

  private final String message;

  public GqlRequestHandlingError(String operationName, EraRequestHandlingException e,
      ResultPath path) {
    super(operationName, path);
    // The localized message is preferred; getMessage is used only when the localized one is null
    // or empty.
    String message = e.getLocalizedMessage();
    if ((message == null || message.isEmpty()) && e.getMessage() != null) {
      message = e.getMessage();
    }
    this.message = notBlankMessage(message);
  }

  public GqlRequestHandlingError(String operationName, String message, ResultPath path) {
    super(operationName, path);
    this.message = notBlankMessage(message);
  }

  /**
   * isNotBlank treats whitespace-only text as blank, so "  " is replaced with the fallback text
   * just like null.
   */
  private static String notBlankMessage(String message) {
    return StringUtils.isNotBlank(message) ? message : "Unknown error without message";
  }

  @Override
  public String getMessage() {
    return message;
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
