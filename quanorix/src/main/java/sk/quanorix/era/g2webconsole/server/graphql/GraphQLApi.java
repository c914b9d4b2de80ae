/*
 * Builds one executable graphql-java schema from the /schema.graphqls classpath resource and runs
 * queries against it. The constructor uses reflection to wire each public method declared by each
 * handler as the data fetcher of the field with the same name. execute puts the HTTP request, and
 * the session if there is one, into the GraphQL context, and handlers read them back through the
 * static session and request methods.
 */
package sk.quanorix.era.g2webconsole.server.graphql;

import com.expediagroup.graphql.spring.operations.Mutation;

import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;
import sk.quanorix.phoenix.common.graphql.executionstrategy.CommonGqlExceptionHandler;
import sk.quanorix.phoenix.common.logger.Logger;

/**
 * The GraphQL API of schema.graphqls. Each public method of a handler is the field of its name on
 * the type Mutation, if the handler implements Mutation, else on Query.
 */
public class GraphQLApi {

  private static final String SESSION = "session";
  private static final String REQUEST = "request";

  private final GraphQL graphQL;

  public GraphQLApi(Logger logger, Object... handlers) {
    RuntimeWiring.Builder wiring = RuntimeWiring.newRuntimeWiring();
    for (Object handler : handlers) {
      String type = handler instanceof Mutation ? "Mutation" : "Query";
      // getDeclaredMethods lists only the handler's own class, so inherited public methods are not
      // wired. Every wired method must accept exactly one DataFetchingEnvironment, because invoke
      // passes only env.
      for (Method method : handler.getClass().getDeclaredMethods()) {
        if (Modifier.isPublic(method.getModifiers())) {
          // a failure reaches the exception handler as the cause of InvocationTargetException
          wiring.type(type, fields -> fields.dataFetcher(method.getName(), env -> method.invoke(handler, env)));
        }
      }
    }
    // The schema resource must be on the classpath; if it is absent, getResourceAsStream returns
    // null and construction fails.
    graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
            new SchemaParser().parse(new InputStreamReader(
                GraphQLApi.class.getResourceAsStream("/schema.graphqls"), StandardCharsets.UTF_8)),
            wiring.build()))
        .defaultDataFetcherExceptionHandler(new CommonGqlExceptionHandler(() -> logger))
        .build();
  }

  /** @return the result in the form of the GraphQL specification */
  public Map<String, Object> execute(String query, Map<String, Object> variables,
      String operationName, ServerSideSessionData session, HttpServletRequest request) {
    // The request is always put in the context, the session only when it is not null, so
    // session(env) can tell anonymous calls apart.
    Map<String, Object> context = new HashMap<>();
    context.put(REQUEST, request);
    if (session != null) {
      context.put(SESSION, session);
    }
    // toSpecification returns the map form with "data" and, when there are any, "errors" and
    // "extensions".
    return graphQL.execute(ExecutionInput.newExecutionInput().query(query)
        .variables(variables != null ? variables : Map.of()).operationName(operationName)
        .graphQLContext(context)).toSpecification();
  }

  /** @return the session of the request's {@code sessionID} parameter */
  public static ServerSideSessionData session(DataFetchingEnvironment env)
      throws EraRequestHandlingException {
    // Fields that need a user call this first, so an anonymous call fails with the localized
    // "sessionRequired" text instead of reaching a module.
    ServerSideSessionData session = env.getGraphQlContext().get(SESSION);
    if (session == null) {
      throw new EraRequestHandlingException(
          new LocalizationModuleImpl(null).getLocalizedMessage("sessionRequired"));
    }
    return session;
  }

  public static HttpServletRequest request(DataFetchingEnvironment env) {
    // When called during execute this is the servlet request that was passed in.
    return env.getGraphQlContext().get(REQUEST);
  }
}
