/*
 * Wraps the data for creating a client task into a bus request that expects a create-client-task
 * response. The constructor hands payload construction to a static helper, because the payload
 * must exist before the superclass call.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.taskstriggers;

import sk.quanorix.era.commons.server.model.objects.StaticobjectdataProto;
import sk.quanorix.era.g2webconsole.server.model.messages.taskstriggers.Rpccreateclienttaskrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.taskstriggers.Rpccreateclienttaskresponse;
import sk.quanorix.era.g2webconsole.server.model.objects.ClienttaskconfigurationProto;
import sk.quanorix.era.g2webconsole.server.model.objects.ClienttaskoriginProto;
import sk.quanorix.era.g2webconsole.server.model.objects.CreateclienttaskcollisionshandlingProto;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

public class CreateClientTaskRequest extends RpcCallRequestExt<Rpccreateclienttaskresponse.RpcCreateClientTaskResponse> {

  public CreateClientTaskRequest(
      StaticobjectdataProto.StaticObjectData staticObjectData,
      ClienttaskconfigurationProto.ClientTaskConfiguration clientTaskConfiguration,
      CreateclienttaskcollisionshandlingProto.CreateClientTaskCollisionsHandling collisionHandling,
      ClienttaskoriginProto.ClientTaskOrigin origin) {
    // createRequest runs before the superclass constructor, since its result is an argument to it,
    // which is why it has to be static.
    super(new BusMessage(createRequest(staticObjectData, clientTaskConfiguration, collisionHandling, origin),
        BusMessageType.CreateClientTaskRequest),
        BusMessageType.CreateClientTaskResponse);
  }

  /**
   * Static object data and the task configuration are always set, so both are required. Protobuf
   * builder setters reject null, so origin and collision handling are copied only when non-null
   * and otherwise stay unset.
   */
  private static Rpccreateclienttaskrequest.RpcCreateClientTaskRequest createRequest(
      StaticobjectdataProto.StaticObjectData staticObjectData,
      ClienttaskconfigurationProto.ClientTaskConfiguration clientTaskConfiguration,
      CreateclienttaskcollisionshandlingProto.CreateClientTaskCollisionsHandling collisionHandling,
      ClienttaskoriginProto.ClientTaskOrigin origin) {
    Rpccreateclienttaskrequest.RpcCreateClientTaskRequest.Builder retVal =
        Rpccreateclienttaskrequest.RpcCreateClientTaskRequest.newBuilder();

    retVal.setStaticObjectData(staticObjectData);
    retVal.setClientTaskConfiguration(clientTaskConfiguration);
    if (origin != null) {
      retVal.setOrigin(origin);
    }
    if (collisionHandling != null) {
      retVal.setCollisionsHandling(collisionHandling);
    }

    return retVal.build();
  }
}
