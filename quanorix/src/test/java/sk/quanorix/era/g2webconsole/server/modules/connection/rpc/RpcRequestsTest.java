/*
 * Covers the RPC request layer without a server. It tests field-level encryption by
 * RpcEncryptionHelper, the log identifier of GenerateReportRequest, GrpcMapping's lookup of the
 * stub method for a request, and BusMessage's type check. The encryption tests encrypt and decrypt
 * protobuf messages and compare the results with the originals. This shows which fields change and
 * that the round trip restores them, including fields inside repeated and map entries.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import sk.quanorix.era.commons.server.model.objects.ReporttemplateProto;
import sk.quanorix.era.commons.server.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydatarequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgeneratereportrequest;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.encryption.GetRecoveryDataRequest;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.GrpcMapping;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.reports.GenerateReportRequest;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.reports.GetAllUsageDefinitionsRequest;

class RpcRequestsTest {

  @Test
  void encryptedFieldTravelsEncryptedAndDecryptsBack() {
    // Building the request message encrypts the password field, and the workstation ID stays
    // plain.
    GetRecoveryDataRequest request = new GetRecoveryDataRequest("WS-1", "secret");
    Rpcgetfderecoverydatarequest.RpcGetFDERecoveryDataRequest sent = request.getRequestMessage();

    assertEquals("WS-1", sent.getWorkstationId());
    assertNotEquals("secret", sent.getPassword());
    assertEquals("secret", RpcEncryptionHelper.decryptMessage(sent).getPassword());
  }

  @Test
  void nestedRepeatedEncryptedFieldsDecryptAndPlainMessagesStayAsTheyAre() {
    // A protected field inside a repeated submessage is encrypted as well.
    Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse response =
        Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse.newBuilder()
            .addRecoveryPasswords(Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse
                .RecoveryPassword.newBuilder().setRecoveryPassword("111-222").setIndex(1))
            .build();
    Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse encrypted =
        RpcEncryptionHelper.encryptMessage(response);

    assertNotEquals("111-222", encrypted.getRecoveryPasswords(0).getRecoveryPassword());
    // Equality with the original shows that decryption restores every field, the index included.
    assertEquals(response, RpcEncryptionHelper.decryptMessage(encrypted));

    Rpcgeneratereportrequest.RpcGenerateReportRequest plain =
        Rpcgeneratereportrequest.RpcGenerateReportRequest.newBuilder()
            .setReportTemplateUuid(UuidProtobuf.Uuid.newBuilder().setUuid("u1")).build();
    // assertSame shows that a message with no fields to encrypt comes back as the same instance.
    assertSame(plain, RpcEncryptionHelper.encryptMessage(plain));

    // MapOfSecrets keeps submessages in a map, and the password of each map entry must be
    // encrypted and restored.
    RpcMapTest.MapOfSecrets map = RpcMapTest.MapOfSecrets.newBuilder().putSecrets("WS-1",
        RpcMapTest.MapOfSecrets.Secret.newBuilder().setPassword("111-222").build()).build();
    RpcMapTest.MapOfSecrets encryptedMap = RpcEncryptionHelper.encryptMessage(map);
    assertNotEquals("111-222", encryptedMap.getSecretsOrThrow("WS-1").getPassword());
    assertEquals(map, RpcEncryptionHelper.decryptMessage(encryptedMap));
  }

  @Test
  void generateReportIsIdentifiedForTheLog() {
    ReporttemplateProto.ReportTemplate template = ReporttemplateProto.ReportTemplate.newBuilder()
        .setData(ReporttemplateProto.ReportTemplate.Data.newBuilder().setQueryUsageDefinitionId(42))
        .build();
    UuidProtobuf.Uuid uuid = UuidProtobuf.Uuid.newBuilder().setUuid("t-1").build();

    // The identifier depends on what the request was built from. A template gives its query usage
    // definition ID with prefix qud:, and a UUID gives template: and the UUID. A default-instance
    // UUID gives an empty string.
    assertEquals("qud:42", GenerateReportRequest.loggerIdentification(
        new GenerateReportRequest(template).getRequestMessage()));
    assertEquals("template:t-1", GenerateReportRequest.loggerIdentification(
        new GenerateReportRequest(uuid).getRequestMessage()));
    assertEquals("", GenerateReportRequest.loggerIdentification(
        new GenerateReportRequest(UuidProtobuf.Uuid.getDefaultInstance()).getRequestMessage()));
  }

  @Test
  void grpcMappingFindsTheStubMethodOfARequest() {
    // The lookup goes from the request message to its stub method, here getAllUsageDefinitions.
    GrpcMapping.StubMethodInfo<?> info =
        GrpcMapping.getStubInfo(new GetAllUsageDefinitionsRequest().getRequestMessage());

    assertEquals("getAllUsageDefinitions", info.getMethod().getName());
    // An object that is not a request message gives null, not an exception.
    assertNull(GrpcMapping.getStubInfo("not a request"));
  }

  @Test
  void busMessageRefusesAMessageOfAnotherType() {
    // A Uuid does not match the GenerateReportRequest type, so the constructor throws.
    assertThrows(IllegalArgumentException.class, () -> new BusMessage(
        UuidProtobuf.Uuid.getDefaultInstance(), BusMessageType.GenerateReportRequest));
  }
}
