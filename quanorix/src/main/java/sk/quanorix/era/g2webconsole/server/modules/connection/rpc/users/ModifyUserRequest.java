/*
 * Packs the identification of a user object, its static object data and its user data into one
 * modify-user bus message, paired with the modify-user response type.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.users;

import sk.quanorix.era.commons.server.model.objects.StaticobjectdataProto;
import sk.quanorix.era.commons.server.model.objects.StaticobjectidentificationProto;
import sk.quanorix.era.g2webconsole.server.model.messages.users.Rpcmodifyuserrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.users.Rpcmodifyuserresponse;
import sk.quanorix.era.g2webconsole.server.model.objects.UserdataProto;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

/**
 * Request for oper-var to modify a user.
 */
public class ModifyUserRequest extends RpcCallRequestExt<Rpcmodifyuserresponse.RpcModifyUserResponse> {

  /**
   * All three arguments go straight into the protobuf builder with no null handling. Protobuf
   * setters reject null, so callers must supply each one.
   */
  public ModifyUserRequest(StaticobjectidentificationProto.StaticObjectIdentification staticObjectIdentification,
                           StaticobjectdataProto.StaticObjectData staticObjectData,
                           UserdataProto.UserData userData) {
    super(new BusMessage(Rpcmodifyuserrequest.RpcModifyUserRequest.newBuilder()
        .setStaticObjectIdentification(staticObjectIdentification)
        .setStaticObjectData(staticObjectData)
        .setUserData(userData)
        .build(), BusMessageType.ModifyUserRequest), BusMessageType.ModifyUserResponse);
  }
}
