/*
 * Binds each request and response type of the management protocol to its protobuf message class,
 * so a message can be checked against a type and an empty message of a type can be built. The
 * constants come in adjacent pairs, one pair per call. A call wrapper such as
 * GetFileProgressRequest names both members of a pair: it tags its outgoing message with the
 * request type and passes the response type as the one it expects back.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection;

import com.google.protobuf.Internal;
import com.google.protobuf.Message;

import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfileprogressrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfileprogressresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcexportfderecoverydatarequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcexportfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydatarequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgeneratereportrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgeneratereportresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgetallusagedefinitionsrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgetallusagedefinitionsresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.taskstriggers.Rpccreateclienttaskrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.taskstriggers.Rpccreateclienttaskresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.users.Rpcmodifyuserrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.users.Rpcmodifyuserresponse;

/**
 * Types of the request and response messages, each bound to its message class.
 */
public enum BusMessageType {
  /**
   * Constants keep declaration order, so values() and ordinal() follow this list, and inserting a
   * constant shifts the ordinals of all later ones.
   */
  GetFileProgressRequest(Rpcgetfileprogressrequest.RpcGetFileProgressRequest.class),
  GetFileProgressResponse(Rpcgetfileprogressresponse.RpcGetFileProgressResponse.class),
  /**
   * Recovery passwords, per-computer recovery data and the bulk export each have their own pair,
   * used by GetRecoveryPasswordRequest, GetRecoveryDataRequest and ExportFDERecoveryRequest.
   */
  GetFDERecoveryPasswordRequest(Rpcgetfderecoverypasswordrequest.RpcGetFDERecoveryPasswordRequest.class),
  GetFDERecoveryPasswordResponse(Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse.class),
  GetFDERecoveryDataRequest(Rpcgetfderecoverydatarequest.RpcGetFDERecoveryDataRequest.class),
  GetFDERecoveryDataResponse(Rpcgetfderecoverydataresponse.RpcGetFDERecoveryDataResponse.class),
  ExportFDERecoveryDataRequest(Rpcexportfderecoverydatarequest.RpcExportFDERecoveryDataRequest.class),
  ExportFDERecoveryDataResponse(Rpcexportfderecoverydataresponse.RpcExportFDERecoveryDataResponse.class),
  GenerateReportRequest(Rpcgeneratereportrequest.RpcGenerateReportRequest.class),
  GenerateReportResponse(Rpcgeneratereportresponse.RpcGenerateReportResponse.class),
  GetAllUsageDefinitionsRequest(Rpcgetallusagedefinitionsrequest.RpcGetAllUsageDefinitionsRequest.class),
  GetAllUsageDefinitionsResponse(Rpcgetallusagedefinitionsresponse.RpcGetAllUsageDefinitionsResponse.class),
  CreateClientTaskRequest(Rpccreateclienttaskrequest.RpcCreateClientTaskRequest.class),
  CreateClientTaskResponse(Rpccreateclienttaskresponse.RpcCreateClientTaskResponse.class),
  ModifyUserRequest(Rpcmodifyuserrequest.RpcModifyUserRequest.class),
  ModifyUserResponse(Rpcmodifyuserresponse.RpcModifyUserResponse.class);

  /**
   * The bound ties every constant to a protobuf Message subclass, which getDefaultInstance relies
   * on.
   */
  private final Class<? extends Message> messageClass;

  BusMessageType(Class<? extends Message> messageClass) {
    this.messageClass = messageClass;
  }

  /**
   * Uses isInstance, so a null message yields false instead of throwing.
   */
  public boolean hasCompatibleType(Message message) {
    return messageClass.isInstance(message);
  }

  /** @return the message of this type with no field set */
  public Message getDefaultInstance() {
    // The instance is resolved from the class alone. RequestViaGrpc.sendPendingRequest relies on
    // this to send a request of a given type with no field set.
    return Internal.getDefaultInstance(messageClass);
  }
}
