/*
 * Routes every HTTP request of the console. Each request first has the client's address, user
 * agent and Accept-Language copied into request attributes and is bound through GrpcTesting for
 * its duration. File transfers go to FileUploadOrDownload, POST /graphql goes to the GraphQL API,
 * GET / gets a generated host page, and anything else gets 404. The constructor builds one shared
 * failure detector, session manager and GraphQL API from the config, and init and destroy start
 * and stop the detector's cleanup timer.
 */
package sk.quanorix.era.g2webconsole.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sk.quanorix.era.commons.common.model.exceptions.AddressBlockedException;
import sk.quanorix.era.commons.common.model.exceptions.SessionNotValidException;
import sk.quanorix.era.g2webconsole.server.graphql.EncryptionQueries;
import sk.quanorix.era.g2webconsole.server.graphql.FileQueries;
import sk.quanorix.era.g2webconsole.server.graphql.GraphQLApi;
import sk.quanorix.era.g2webconsole.server.graphql.LoginMutations;
import sk.quanorix.era.g2webconsole.server.modules.Requests;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationAttackDetector;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationAttackDetectorImpl;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationModule;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionManager;
import sk.quanorix.era.g2webconsole.server.modules.config.IsConfigModule;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.GrpcTesting;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.RequestViaGrpc;
import sk.quanorix.era.g2webconsole.server.modules.encryption.EncryptionModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.file.FileModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.file.FileUploadOrDownload;
import sk.quanorix.phoenix.common.hostpage.FileNamesProvider;
import sk.quanorix.phoenix.common.hostpage.HostPageImpl;
import sk.quanorix.phoenix.common.hostpage.RequestLocale;
import sk.quanorix.phoenix.common.http.HttpResponses;
import sk.quanorix.phoenix.common.localize.Locales;
import sk.quanorix.phoenix.common.logger.Logger;

/**
 * The web console: GET / is the host page, the file transfer takes the requests it accepts, and
 * POST /graphql is the GraphQL API.
 */
public class WebConsoleServlet extends HttpServlet {

  /** The console's assets are served apart from this server; the page knows the GraphQL path. */
  private static final FileNamesProvider FILE_NAMES = new FileNamesProvider() {
    public String getMainJs() { return null; }
    public String getGwtJs() { return null; }
    public String getMainCss() { return null; }
    public String getResizeSensorJs() { return null; }
    public String getLocalesScript() { return null; }
    public String getFavico() { return null; }
    public String getLoadingCss() { return null; }
    // The path written here must stay equal to the "/graphql" that service compares against, or
    // the page's queries would fall to the 404 branch.
    public String getGqlBasePathJs() {
      return "<script>window.eset.gqlBasePath = \"/graphql\";</script>";
    }
  };

  private final IsConfigModule config;
  private final Logger logger;
  /**
   * One Locales instance serves both the host page and LoginMutations, so both resolve locale
   * names the same way.
   */
  private final Locales locales = new Locales();
  private final AuthorizationAttackDetector attackDetector;
  private final ServerSideSessionManager sessions;
  private final GraphQLApi graphQL;
  /**
   * serializeNulls keeps null entries such as an empty "data" in the JSON output; LONG_OR_DOUBLE
   * parses whole numbers in the body as Long, so 5 becomes 5L and 5.5 stays a Double.
   */
  private final Gson gson = new GsonBuilder().serializeNulls()
      .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

  public WebConsoleServlet(IsConfigModule config, Logger logger) {
    this.config = config;
    this.logger = logger;
    // The detector is created first because the session manager takes it; the same authorization
    // module then goes to both the session manager and LoginMutations.
    attackDetector = new AuthorizationAttackDetectorImpl(config.getSecuritySettings());
    AuthorizationModule authorization = new AuthorizationModuleImpl();
    sessions = new ServerSideSessionManager(config, attackDetector, authorization, logger);
    // One gRPC request object is shared by the file and encryption modules.
    Requests requests = new RequestViaGrpc();
    graphQL = new GraphQLApi(logger,
        new LoginMutations(config, sessions, authorization, locales, logger),
        new FileQueries(new FileModuleImpl(requests)),
        new EncryptionQueries(new EncryptionModuleImpl(requests)));
  }

  @Override
  public void init() {
    // The cleanup timer runs only between the container's init and destroy calls; until init,
    // failure records are never purged in the background.
    attackDetector.startCleanupTimer();
  }

  @Override
  public void destroy() {
    attackDetector.stopCleanupTimer();
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    // These attributes are set before routing, so every branch below, including file transfers,
    // can read them.
    req.setAttribute("remoteIP", req.getRemoteAddr());
    req.setAttribute("remoteUserAgent", req.getHeader("User-Agent"));
    req.setAttribute("remoteAcceptLanguage", req.getHeader("Accept-Language"));
    // The finally block clears this binding even when a handler throws, so it does not carry over
    // to the next request.
    GrpcTesting.set(req);
    try {
      // The file transfer check comes first, so a request it accepts is never handled by the
      // GraphQL or host page branches, whatever its path.
      if (FileUploadOrDownload.is(req)) {
        FileUploadOrDownload.handle(config.getOtherSettings(), logger, sessions, req, resp);
      } else if ("POST".equals(req.getMethod()) && "/graphql".equals(req.getRequestURI())) {
        graphQL(req, resp);
      } else if ("GET".equals(req.getMethod()) && "/".equals(req.getRequestURI())) {
        resp.setContentType("text/html; charset=UTF-8");
        // The host page gets the locale from the request and also the optional "locale" parameter.
        new HostPageImpl(config.getOtherSettings(), locales, new RequestLocale(req, locales),
            FILE_NAMES, req.getParameter("locale")).generate(resp.getWriter());
      } else {
        // Any other method or path pair, for example GET /graphql, ends here.
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      }
    } finally {
      GrpcTesting.clear();
    }
  }

  /** Executes the JSON {@code query}, {@code variables} and {@code operationName}. */
  @SuppressWarnings("unchecked")
  private void graphQL(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    // Without a sessionID the query still runs with no session; login works, but fields that call
    // GraphQLApi.session fail with the "sessionRequired" message.
    ServerSideSessionData session = null;
    String sessionID = req.getParameter("sessionID");
    if (sessionID != null) {
      try {
        // An invalid session or a blocked address is answered before the body is read, so no
        // GraphQL code runs for it.
        session = sessions.validateSession(sessionID, req);
      } catch (SessionNotValidException e) {
        FileUploadOrDownload.sendUnauthorizedError(resp);
        return;
      } catch (AddressBlockedException e) {
        FileUploadOrDownload.sendAddressBlockedError(resp);
        return;
      }
    }
    // Gson yields null for an empty body, and a query that is missing or not a string, such as
    // {"query": 5}, is rejected as invalid data.
    Map<String, Object> body = gson.fromJson(req.getReader(), Map.class);
    if (body == null || !(body.get("query") instanceof String)) {
      FileUploadOrDownload.sendInvalidDataFromClient(resp);
      return;
    }
    // A missing "variables" or "operationName" arrives as null; execute replaces null variables
    // with an empty map.
    Map<String, Object> result = graphQL.execute((String) body.get("query"),
        (Map<String, Object>) body.get("variables"), (String) body.get("operationName"), session, req);
    // The result map is written as UTF-8 JSON bytes, with nulls kept as described for the gson
    // field.
    HttpResponses.respond(resp, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
  }
}
