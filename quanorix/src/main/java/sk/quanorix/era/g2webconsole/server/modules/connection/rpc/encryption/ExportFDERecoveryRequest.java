/*
 * Wraps the export of FDE recovery data into a call that sends the given password in its request
 * message and expects an ExportFDERecoveryDataResponse.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.encryption;

import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcexportfderecoverydatarequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcexportfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

/**
 * Asks for the FDE recovery data of all computers, protected by {@code password}.
 */
public class ExportFDERecoveryRequest
    extends RpcCallRequestExt<Rpcexportfderecoverydataresponse.RpcExportFDERecoveryDataResponse> {

  public ExportFDERecoveryRequest(String password) {
    // Unlike GetRecoveryDataRequest, this does not check the password for null, and a protobuf
    // builder throws NullPointerException for a null string field, so the password must not be
    // null.
    super(new BusMessage(
            Rpcexportfderecoverydatarequest.RpcExportFDERecoveryDataRequest.newBuilder()
                .setPassword(password).build(),
            BusMessageType.ExportFDERecoveryDataRequest),
        BusMessageType.ExportFDERecoveryDataResponse);
  }
}
