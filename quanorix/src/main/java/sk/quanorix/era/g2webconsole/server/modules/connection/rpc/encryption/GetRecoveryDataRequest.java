/*
 * Builds an FDE recovery-data request that names a computer in one of two ways, by workstation id
 * or by uuid. Both public constructors pass a partly filled builder to the private one, which adds
 * the optional password and fixes the request and response types.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.encryption;

import sk.quanorix.era.commons.server.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydatarequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

/**
 * Asks for the FDE recovery disk image of a computer, named by its workstation id or its uuid. A
 * null password leaves the field unset.
 */
public class GetRecoveryDataRequest
    extends RpcCallRequestExt<Rpcgetfderecoverydataresponse.RpcGetFDERecoveryDataResponse> {

  public GetRecoveryDataRequest(String workstationId, String password) {
    // Each constructor sets exactly one of the two identifiers, never both.
    this(Rpcgetfderecoverydatarequest.RpcGetFDERecoveryDataRequest.newBuilder()
        .setWorkstationId(workstationId), password);
  }

  public GetRecoveryDataRequest(UuidProtobuf.Uuid computerUuid, String password) {
    this(Rpcgetfderecoverydatarequest.RpcGetFDERecoveryDataRequest.newBuilder()
        .setComputerUuid(computerUuid), password);
  }

  private GetRecoveryDataRequest(
      Rpcgetfderecoverydatarequest.RpcGetFDERecoveryDataRequest.Builder request, String password) {
    // The password is set only when it is non-null, since a protobuf builder rejects a null
    // string. With null, the field stays unset in the built message.
    super(new BusMessage(password == null ? request.build() : request.setPassword(password).build(),
            BusMessageType.GetFDERecoveryDataRequest),
        BusMessageType.GetFDERecoveryDataResponse);
  }
}
