/*
 * Starts the whole console on a free port, against a management server also started on a free
 * port, and logs in once as the administrator. The tests then drive the console over real HTTP.
 * They cover the locale of the host page, GraphQL login, multipart upload into the session's
 * storage, downloads by storage id, CSV preview and import, a recovery image that can be
 * downloaded once, and a prepared file. All tests share the one session, so each test uploads its
 * own files instead of using another test's ids.
 */
package sk.quanorix.era.g2webconsole.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sk.quanorix.era.g2webconsole.server.modules.RecordingLogger;
import sk.quanorix.era.g2webconsole.server.modules.config.ConfigModuleImpl;
import standin.ManagementServerStandIn;

/** The started console over HTTP, with the management server stand-in. */
class WebConsoleServerTest {

  /**
   * Gson and HttpClient can be shared between threads, so one instance of each serves every
   * request.
   */
  private static final Gson GSON = new Gson();
  private static final HttpClient HTTP = HttpClient.newHttpClient();
  private static ManagementServerStandIn standIn;
  private static Server console;
  private static String base;
  /**
   * Set once, in start, and then added by graphQL to each request, so later calls run as the
   * logged-in administrator. While it is null, as during the login in start, no sessionID
   * parameter is sent.
   */
  private static String sessionID;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system pick a free port. The console's socket-layer settings are then
    // pointed at that port before the console starts.
    standIn = new ManagementServerStandIn().start(0);
    RecordingLogger logger = new RecordingLogger();
    ConfigModuleImpl config = new ConfigModuleImpl(logger);
    config.getConnectionSettings().getSocketLayerConnectionSettings().setPort(standIn.getPort());
    // The console also gets port 0, and its real address is read back from getURI. The paths below
    // are appended directly to base, as in base + "graphql".
    console = WebConsoleServer.start(0, config, logger);
    base = console.getURI().toString();
    sessionID = login("Administrator", "Admin-1234").get("sessionID").getAsString();
  }

  @AfterAll
  static void stop() throws Exception {
    // The console stops first, then the server it connects to.
    console.stop();
    standIn.stop();
  }

  private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
    return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  private static HttpResponse<String> get(String pathAndQuery) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(base + pathAndQuery)));
  }

  private static JsonObject graphQL(String query, Map<String, Object> variables) throws Exception {
    String body = GSON.toJson(Map.of("query", query, "variables", variables));
    // Only the JSON body is read. The HTTP status of GraphQL calls is never checked.
    return GSON.fromJson(send(HttpRequest.newBuilder(URI.create(base + "graphql" + (sessionID != null ? "?sessionID=" + sessionID : "")))
        .header("Content-Type", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(body))).body(), JsonObject.class);
  }

  private static JsonObject login(String user, String password) throws Exception {
    // A failed login does not raise a GraphQL error. It answers with a null sessionID and a failed
    // text.
    return graphQL("mutation L($u: String!, $p: String!) { login(username: $u, password: $p) "
        + "{ sessionID failed { text } } }", Map.of("u", user, "p", password))
        .getAsJsonObject("data").getAsJsonObject("login");
  }

  /** Uploads {@code content} with the session {@code id}; the answer is "storageId:<id>". */
  private static HttpResponse<String> upload(String id, byte[] content) throws Exception {
    // The multipart body is built by hand with boundary "b". The sessionID field comes before the
    // file part, the order MultiPartData requires, and "--b--" closes the body.
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(("--b\r\nContent-Disposition: form-data; name=\"sessionID\"\r\n\r\n" + id
        + "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.csv\"\r\n\r\n")
        .getBytes(StandardCharsets.UTF_8));
    body.write(content);
    body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
    // The uploadFileKeep query parameter selects the upload handler.
    return send(HttpRequest.newBuilder(URI.create(base + "?uploadFileKeep"))
        .header("Content-Type", "multipart/form-data; boundary=b")
        .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
  }

  private static String uploadedId(String content) throws Exception {
    // Strips the "storageId:" prefix so that only the id is left.
    return upload(sessionID, content.getBytes(StandardCharsets.UTF_8)).body().substring("storageId:".length());
  }

  @Test
  void hostPageFollowsTheLocaleOfTheRequest() throws Exception {
    // de-AT is not supported, so the de range selects de_DE. The lang attribute uses the hyphen
    // form, "de-DE".
    String german = send(HttpRequest.newBuilder(URI.create(base))
        .header("Accept-Language", "de-AT, de;q=0.9")).body();
    assertTrue(german.contains("<html lang=\"de-DE\" dir=\"ltr\">"));
    assertTrue(german.contains("window.eset = {"));
    assertTrue(german.contains("displayVersion: \"13.1.550.0\""));
    assertTrue(german.contains("helpVersion: \"13.1\""));
    assertTrue(german.contains("window.eset.gqlBasePath = \"/graphql\""));

    // A locale query parameter selects he_IL, which is written right to left, so dir is rtl.
    // Without a header or a parameter, en_US is used.
    assertTrue(get("?locale=he_IL").body().contains("<html lang=\"he-IL\" dir=\"rtl\">"));
    assertTrue(get("").body().contains("<html lang=\"en-US\" dir=\"ltr\">"));
  }

  @Test
  void loginOverGraphQL() throws Exception {
    // A successful login returns a session id longer than 20 characters.
    assertTrue(login("Administrator", "Admin-1234").get("sessionID").getAsString().length() > 20);

    JsonObject wrong = login("Administrator", "wrong");
    assertTrue(wrong.get("sessionID").isJsonNull());
    assertEquals("The user name or the password is wrong",
        wrong.getAsJsonObject("failed").get("text").getAsString());
  }

  @Test
  void uploadStoresTheFileForTheSessionOnly() throws Exception {
    assertTrue(upload(sessionID, "a;b".getBytes(StandardCharsets.UTF_8)).body().startsWith("storageId:"));

    // One byte over 10 × 1024 × 1024 = 10485760 bytes is refused with status 401, and the message
    // states the limit.
    HttpResponse<String> tooLarge = upload(sessionID, new byte[10 * 1024 * 1024 + 1]);
    assertEquals(401, tooLarge.statusCode());
    assertEquals("MESSAGE: The file is larger than the limit of 10485760 bytes.", tooLarge.body());

    // An unknown session is answered with 401 and the unauthorized message.
    HttpResponse<String> badSession = upload("unknown", new byte[1]);
    assertEquals(401, badSession.statusCode());
    assertEquals("MESSAGE: Unauthorized.", badSession.body());
  }

  @Test
  void downloadSendsTheStoredFile() throws Exception {
    String id = uploadedId("name;ip\n");
    String query = "&filename=a.csv&sessionID=" + sessionID;

    // For a plain ASCII name, the filename and filename* values in the header are the same.
    HttpResponse<String> raw = get("?downloadFile=" + id + query);
    assertEquals("name;ip\n", raw.body());
    assertEquals("attachment; filename=\"a.csv\"; filename*=UTF-8''a.csv",
        raw.headers().firstValue("Content-Disposition").orElse(null));
    // With base64encoding=true the same stored content comes back Base64 encoded.
    assertEquals("bmFtZTtpcAo=", get("?downloadFile=" + id + "&base64encoding=true" + query).body());
    // An empty stored file gives a message instead of an empty body.
    assertEquals("MESSAGE: EMPTY_FILE.", get("?downloadFile=" + uploadedId("") + query).body());
    // An id that was not issued for this session gives 401.
    assertEquals(401, get("?downloadFile=999" + query).statusCode());
  }

  @Test
  void previewAndImportOverGraphQL() throws Exception {
    String id = uploadedId("name;ip\npc1;10.0.0.1\n");

    JsonObject data = graphQL("query F($id: ID!) { previewTextFile(fileStorageId: $id, numLines: 1) "
        + "importCsv(csvFileStorageId: $id, separator: \";\", importFirstLine: false, numLines: -1, "
        + "columns: [1]) }", Map.of("id", id)).getAsJsonObject("data");
    assertEquals("[\"name;ip\"]", data.get("previewTextFile").toString());
    assertEquals("[[\"10.0.0.1\"]]", data.get("importCsv").toString());

    // An unknown storage id is reported as a GraphQL error with a readable message.
    JsonObject notValid = graphQL("{ importCsv(csvFileStorageId: 999, separator: \";\", "
        + "importFirstLine: false, numLines: -1) }", Map.of());
    assertEquals("The uploaded file is not valid",
        notValid.getAsJsonArray("errors").get(0).getAsJsonObject().get("message").getAsString());
  }

  @Test
  void recoveryDiskImageIsDownloadedOnce() throws Exception {
    // The storage id and file name that the mutation returns are used to build the download URL.
    JsonObject image = graphQL("{ createRecoveryDiskImage(workstationId: \"WS-0002\", password: \"p\") "
        + "{ storageId filename } }", Map.of()).getAsJsonObject("data")
        .getAsJsonObject("createRecoveryDiskImage");
    String download = "?downloadFile=" + image.get("storageId").getAsString() + "&filename="
        + image.get("filename").getAsString() + "&sessionID=" + sessionID;

    assertEquals("FDE recovery image of WS-0002\n", get(download).body());
    // The image was stored for one download and was removed when it was first retrieved, so a
    // second request gets 401.
    assertEquals(401, get(download).statusCode());
  }

  @Test
  void preparedFileIsDownloadedWhenFinished() throws Exception {
    // The finished id, the size and the name all come from the query. The expected content is
    // whatever the management server returns for that id.
    HttpResponse<String> file = get("?downloadFileWithProgressFinishedId=501&fileSize=52"
        + "&filename=status.csv&sessionID=" + sessionID);

    assertEquals("computer;status\nWS-0001;encrypted\nWS-0002;encrypted\n", file.body());
  }
}
