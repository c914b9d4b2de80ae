/*
 * Wraps a file-progress query for one file id as a call whose request message carries that id and
 * whose answer is expected as a GetFileProgressResponse.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.common;

import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfileprogressrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfileprogressresponse;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

/**
 * Asks how far the server has prepared the file {@code id}.
 */
public class GetFileProgressRequest
    extends RpcCallRequestExt<Rpcgetfileprogressresponse.RpcGetFileProgressResponse> {

  public GetFileProgressRequest(long id) {
    // The request type tags the outgoing message, and the response type given second names what
    // the caller expects back.
    super(new BusMessage(
            Rpcgetfileprogressrequest.RpcGetFileProgressRequest.newBuilder().setID(id).build(),
            BusMessageType.GetFileProgressRequest),
        BusMessageType.GetFileProgressResponse);
  }
}
