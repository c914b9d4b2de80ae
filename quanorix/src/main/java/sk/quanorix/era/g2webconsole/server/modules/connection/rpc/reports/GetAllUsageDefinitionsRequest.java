/*
 * Builds a request with an empty payload that asks for all usage definitions, and pairs it with
 * the response type the caller waits for. There is nothing to configure, so the only constructor
 * takes no arguments.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.reports;

import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgetallusagedefinitionsrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgetallusagedefinitionsresponse;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

public class GetAllUsageDefinitionsRequest
    extends RpcCallRequestExt<Rpcgetallusagedefinitionsresponse.RpcGetAllUsageDefinitionsResponse> {

  public GetAllUsageDefinitionsRequest() {
    super(
        new BusMessage(
            Rpcgetallusagedefinitionsrequest.RpcGetAllUsageDefinitionsRequest.newBuilder().build(),
            BusMessageType.GetAllUsageDefinitionsRequest),
        BusMessageType.GetAllUsageDefinitionsResponse);
  }
}
