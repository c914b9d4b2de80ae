/*
 * Drives the console jobs that call the management server over real gRPC: login, password change,
 * FDE recovery and prepared file downloads. The server is a ManagementServerStandIn started on a
 * free port for each test. Each test also gets a fresh config pointed at that port and a new
 * ServerSideSessionManager, so login failures and password changes do not carry over between
 * tests. Most tests log in as Administrator through session() and pass the resulting
 * ServerSideSessionData to the module under test. The expected texts and values are what that
 * server answers.
 */
package sk.quanorix.era.g2webconsole.server.modules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.grpc.ManagedChannel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sk.quanorix.era.commons.common.model.exceptions.AddressBlockedException;
import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.UnavailableException;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryDataComposite;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryPasswordComposite;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcchangenativeuserpasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginrequest;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationAttackDetectorImpl;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationModule;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionManager;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.LoginResp;
import sk.quanorix.era.g2webconsole.server.modules.config.ConfigModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.ChannelFactory;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.RequestViaGrpc;
import sk.quanorix.era.g2webconsole.server.modules.encryption.EncryptionModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.file.DownloadFile;
import sk.quanorix.era.g2webconsole.server.modules.file.DownloadFileWithProgress;
import sk.quanorix.era.g2webconsole.server.modules.file.FileModuleImpl;
import standin.ManagementServerStandIn;

/** The jobs that call the management server, against its stand-in. */
class ManagementServerJobsTest {

  /**
   * The same logger is handed to config, the session manager and ChannelFactory.
   */
  private final RecordingLogger logger = new RecordingLogger();
  private final ConfigModuleImpl config = new ConfigModuleImpl(logger);
  /**
   * Every login comes from this one client, so failed attempts add up against a single address in
   * the blocking test.
   */
  private final HttpServletRequest client = TestRequests.fromClient("192.0.2.10");
  private ManagementServerStandIn standIn;
  private ServerSideSessionManager sessions;

  @BeforeEach
  void startStandIn() throws Exception {
    // start(0) picks a free port. That port is written into config before config is handed to the
    // session manager.
    standIn = new ManagementServerStandIn().start(0);
    config.getConnectionSettings().getSocketLayerConnectionSettings().setPort(standIn.getPort());
    // A new attack detector per test means failures from earlier tests are not counted.
    sessions = new ServerSideSessionManager(config,
        new AuthorizationAttackDetectorImpl(config.getSecuritySettings()),
        new AuthorizationModuleImpl(), logger);
  }

  @AfterEach
  void stopStandIn() {
    // This runs after every test, including stoppedServerIsUnavailable, which has already stopped
    // the server itself.
    standIn.stop();
  }

  /**
   * The en_US locale makes the failure texts asserted below English.
   */
  private LoginResp login(String user, String password) throws AddressBlockedException {
    return sessions.login(client, Authserverapiloginrequest.RpcAuthServerApiLoginRequest.newBuilder()
        .setUsername(user).setPassword(password).setLocale("en_US").build());
  }

  /**
   * Turns a successful login into session data by validating its session ID for the same client.
   */
  private ServerSideSessionData session() throws Exception {
    return sessions.validateSession(login("Administrator", "Admin-1234").getSessionID(), client);
  }

  @Test
  void loginAnswersFromTheServerData() throws Exception {
    assertNotNull(session().getTokens().getAccess().getTokenData());

    // A wrong password gives no session ID and a localized failure text, not an exception.
    LoginResp wrong = login("Administrator", "wrong");
    assertNull(wrong.getSessionID());
    assertEquals("The user name or the password is wrong", wrong.getFailed().getText());
    // The other two accounts show that login reports the password-change and second-factor
    // requirements as flags.
    assertTrue(login("operator", "Change-me-1").isChangePasswordRequired());
    assertTrue(login("auditor", "Audit-1234").isSecondFactorRequired());
  }

  @Test
  void clientIsBlockedAfterTheConfiguredFailures() throws Exception {
    // After exactly the configured number of failures (10 with the values ConfigModuleImplTest
    // checks), the next attempt throws even with the right password.
    for (int i = 0; i < config.getSecuritySettings().getMaxVerificationFailures(); i++) {
      login("Administrator", "wrong");
    }

    assertThrows(AddressBlockedException.class, () -> login("Administrator", "Admin-1234"));
  }

  @Test
  void changePasswordLetsTheUserLogIn() throws Exception {
    // The unauthenticated password change uses its own channel instead of a session. shutdownNow
    // releases that channel before the final login.
    ManagedChannel channel = ChannelFactory.buildChannel(config.getConnectionSettings(), logger);
    AuthorizationModule authorization = new AuthorizationModuleImpl();
    Authgrpcchangenativeuserpasswordrequest.RpcAuthGrpcChangeNativeUserPasswordRequest.Builder change =
        Authgrpcchangenativeuserpasswordrequest.RpcAuthGrpcChangeNativeUserPasswordRequest.newBuilder()
            .setUsername("operator").setNewPassword("Changed-1");

    // The builder is reused, and only the old password changes between the two calls. A wrong old
    // password comes back as a failure text, not an exception.
    assertEquals("The user name or the old password is wrong", authorization
        .changeUnauthenticatedNativeUserPassword(logger, channel, change.setOldPassword("x").build(), () -> { })
        .getFailed().getText());
    // A null getFailed means the change succeeded.
    assertNull(authorization.changeUnauthenticatedNativeUserPassword(logger, channel,
        change.setOldPassword("Change-me-1").build(), () -> { }).getFailed());
    channel.shutdownNow();

    // The new password now logs in, which shows the change reached the server.
    assertNotNull(login("operator", "Changed-1").getSessionID());
  }

  @Test
  void fdeRecoveryComesFromTheServer() throws Exception {
    ServerSideSessionData session = session();
    EncryptionModuleImpl encryption = new EncryptionModuleImpl(new RequestViaGrpc());

    // A recovery password can be looked up by UUID or by workstation name, with the unused key
    // passed as null.
    RecoveryPasswordComposite byUuid = encryption.getRecoveryPassword(session,
        UuidProtobuf.Uuid.newBuilder().setUuid("0b9e4b4a-1111-4c2d-9e8f-7a6b5c4d3e21").build(), null);
    assertEquals("654321-765432-876543-987654", byUuid.getPasswords().get(1).getPassword());
    assertEquals("111111-222222-333333-444444",
        encryption.getRecoveryPassword(session, null, "WS-0002").getPasswords().get(0).getPassword());

    // Creating the disk image stores a DownloadFile in the session's object container and returns
    // its storage ID and file name.
    RecoveryDataComposite image = encryption.createRecoveryDiskImage(session, null, "p", "WS-0001");
    assertEquals("WS-0001-recovery.dat", image.getFilename());
    assertEquals("FDE recovery image of WS-0001\n", download(session, image.getStorageId()));
    // After one download the container no longer holds the image, so the stored image can be read
    // only once.
    assertNull(session.getObjectContainer().retrieveObject(image.getStorageId()));

    RecoveryDataComposite export = encryption.exportFDERecovery(session, "export-pw");
    assertTrue(download(session, export.getStorageId()).contains("WS-0002;0;111111-222222-333333-444444"));

    // An unknown workstation comes back as the generic request-failed error.
    EraRequestHandlingException unknown = assertThrows(EraRequestHandlingException.class,
        () -> encryption.getRecoveryPassword(session, null, "WS-9999"));
    assertEquals("The request failed: Unknown error", unknown.getLocalizedMessage());
  }

  /**
   * Fetches a stored DownloadFile by ID and streams it into memory as UTF-8 text. The image case
   * shows the fetch can remove the file from the container.
   */
  private static String download(ServerSideSessionData session, Long id) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ((DownloadFile) session.getObjectContainer().retrieveObject(id)).writeTo(session, out);
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void preparedFileIsPendingThenDoneAndStreamsWhole() throws Exception {
    ServerSideSessionData session = session();
    // The file is stored in the container first, because waitForFile is given only its ID.
    DownloadFileWithProgress file = new DownloadFileWithProgress(501, 0, "status.csv");
    Long id = session.getObjectContainer().storeObject(file, 0, false);
    FileModuleImpl files = new FileModuleImpl(new RequestViaGrpc());

    // The first two waits throw RequestPendingException with the server's progress, 18 of 52
    // processed. The third returns normally, and the whole file can then be downloaded.
    RequestPendingException pending =
        assertThrows(RequestPendingException.class, () -> files.waitForFile(session, id));
    assertEquals(52, pending.getTotal());
    assertEquals(18, pending.getProcessed());
    assertThrows(RequestPendingException.class, () -> files.waitForFile(session, id));
    files.waitForFile(session, id);

    assertEquals("computer;status\nWS-0001;encrypted\nWS-0002;encrypted\n", download(session, id));
  }

  @Test
  void stoppedServerIsUnavailable() throws Exception {
    ServerSideSessionData session = session();
    // Stopping the server after login makes the next call fail as UnavailableException rather than
    // as a generic error.
    standIn.stop();

    assertThrows(UnavailableException.class, () -> new EncryptionModuleImpl(new RequestViaGrpc())
        .getRecoveryPassword(session, null, "WS-0001"));
  }
}
