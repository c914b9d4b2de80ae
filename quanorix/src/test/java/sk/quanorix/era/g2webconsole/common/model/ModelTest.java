/*
 * Tests model classes without a running server. It covers the sort order and the overuse flag of
 * LicenseComposite, and checks that the protobuf enum AsynchronousCallStatus agrees with its
 * descriptor. It also covers how LoginResult turns failed logins into a LoginResp and turns tokens
 * into a refresh request.
 */
package sk.quanorix.era.g2webconsole.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.commons.server.model.objects.AsynchronousCallStatusProto.AsynchronousCallStatus;
import sk.quanorix.era.g2webconsole.common.model.datatypes.EcpDataStructures;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.LicenseComposite;
import sk.quanorix.era.g2webconsole.server.model.objects.ConnectionProto;
import sk.quanorix.era.g2webconsole.server.model.objects.IssuedTokenProto;
import sk.quanorix.era.g2webconsole.server.modules.authorization.AuthorizationModule.LoginResult;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.LoginResp;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.Message;
import sk.quanorix.era.g2webconsole.server.modules.authorization.dto.SecondFactorRequired;

class ModelTest {

  /**
   * Sets only the fields that the ordering and the uuid tie-break read.
   */
  private static LicenseComposite license(Date expiration, long seatsFree, String uuid) {
    LicenseComposite license = new LicenseComposite();
    license.setExpirationDate(expiration);
    license.setSeatsFree(seatsFree);
    license.setUuid(UuidProtobuf.Uuid.newBuilder().setUuid(uuid).build());
    return license;
  }

  @Test
  void licensesOrderByExpirationThenFreeSeatsThenUuidAndOveruseIsAnErrorQuantity() {
    LicenseComposite noDate = license(null, 1, "z");
    LicenseComposite early = license(new Date(1000), 4, "b");
    LicenseComposite earlyMoreSeats = license(new Date(1000), 10, "c");
    LicenseComposite earlySameSeats = license(new Date(1000), 4, "a");
    List<LicenseComposite> licenses = new ArrayList<>(List.of(early, noDate, earlyMoreSeats, earlySameSeats));
    // A null comparator sorts by the natural order of LicenseComposite.
    licenses.sort(null);

    // The expected order shows the rules. A license without an expiration date comes first. Among
    // equal dates, more free seats come first (10 before 4). Among equal dates and seats, the uuid
    // decides in ascending order ("a" before "b").
    assertEquals(List.of(noDate, earlyMoreSeats, earlySameSeats, early), licenses);
    assertFalse(early.isLicenseOverused());
    // Overuse is read from the attention-status quantity: the value of ERROR marks the license as
    // overused.
    early.setAttentionStatusQty(EcpDataStructures.AttentionStatus.ERROR.getValue());
    assertTrue(early.isLicenseOverused());
  }

  @Test
  void asynchronousCallStatusMatchesItsDescriptor() {
    // Numbers and names must agree with the descriptor. 7 has no value, so forNumber gives null
    // instead of throwing.
    assertEquals(1, AsynchronousCallStatus.MOVED_TO_BACKGROUND.getNumber());
    assertEquals(AsynchronousCallStatus.ALL_OK, AsynchronousCallStatus.forNumber(0));
    assertNull(AsynchronousCallStatus.forNumber(7));
    assertEquals("MOVED_TO_BACKGROUND", AsynchronousCallStatus.MOVED_TO_BACKGROUND.getValueDescriptor().getName());
    // The descriptor value at index 1 maps back to MOVED_TO_BACKGROUND. So the index order of the
    // descriptor and the enum numbers agree for this value.
    assertEquals(AsynchronousCallStatus.MOVED_TO_BACKGROUND,
        AsynchronousCallStatus.valueOf(AsynchronousCallStatus.getDescriptor().getValues().get(1)));
  }

  @Test
  void failedLoginResultsGiveTheirLoginResp() {
    Message failed = new Message("wrong");

    // Each failed form sets its own flag. A second factor alone gives isSecondFactorRequired, and
    // a message with true gives isChangePasswordRequired together with that message.
    assertTrue(new LoginResult(new SecondFactorRequired()).asFailedLoginResp().isSecondFactorRequired());
    LoginResp changeRequired = new LoginResult(failed, true).asFailedLoginResp();
    assertTrue(changeRequired.isChangePasswordRequired());
    assertEquals(failed, changeRequired.getFailed());
    // A message without the flag leaves change-password false.
    assertFalse(new LoginResult(failed).asFailedLoginResp().isChangePasswordRequired());
    // With all three parts null there is no failure to report, so no LoginResp is built.
    assertNull(new LoginResult(null, null, null).asFailedLoginResp());
  }

  @Test
  void tokensBuildTheRefreshRequestFromTheRefreshToken() {
    // The connection only has to survive the round trip; its equality is all that is checked.
    ConnectionProto.Connection from = ConnectionProto.Connection.newBuilder().setIpAddress("::1").build();
    LoginResult.Tokens tokens = new LoginResult.Tokens(
        IssuedTokenProto.AuthIssuedToken.newBuilder().setTokenData("access").build(),
        IssuedTokenProto.AuthIssuedToken.newBuilder().setTokenData("refresh").build(),
        "en_US", "curl", from);

    // The next Tokens is built from the refresh request of the first, as a refresh round would do.
    // The access token is null, which building the request does not need.
    LoginResult.Tokens next = new LoginResult.Tokens(null, tokens.getRefresh(), tokens.toGrpcRefreshRequest());
    // The refresh token, the locale and the connection all carry over unchanged into the new
    // request.
    assertEquals("refresh", next.toGrpcRefreshRequest().getRefreshToken());
    assertEquals("en_US", next.toGrpcRefreshRequest().getLocale());
    assertEquals(from, next.toGrpcRefreshRequest().getConnectedFrom());
  }
}
