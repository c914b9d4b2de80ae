/*
 * Builds an FDE recovery-password request for one computer, identified by workstation id or by
 * uuid. Each public constructor completes its own message and hands it to the private one, which
 * binds the recovery-password request and response types.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.encryption;

import sk.quanorix.era.commons.server.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordresponse;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

/**
 * Asks for the FDE recovery passwords of a computer, named by its workstation id or its uuid.
 */
public class GetRecoveryPasswordRequest
    extends RpcCallRequestExt<Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse> {

  public GetRecoveryPasswordRequest(String workstationId) {
    // A null workstation id makes the protobuf builder throw NullPointerException before the call
    // object exists.
    this(Rpcgetfderecoverypasswordrequest.RpcGetFDERecoveryPasswordRequest.newBuilder()
        .setWorkstationId(workstationId).build());
  }

  public GetRecoveryPasswordRequest(UuidProtobuf.Uuid computerUuid) {
    this(Rpcgetfderecoverypasswordrequest.RpcGetFDERecoveryPasswordRequest.newBuilder()
        .setComputerUuid(computerUuid).build());
  }

  private GetRecoveryPasswordRequest(
      Rpcgetfderecoverypasswordrequest.RpcGetFDERecoveryPasswordRequest request) {
    // Both constructors go through here, so the pair of message types is set in one place.
    super(new BusMessage(request, BusMessageType.GetFDERecoveryPasswordRequest),
        BusMessageType.GetFDERecoveryPasswordResponse);
  }
}
