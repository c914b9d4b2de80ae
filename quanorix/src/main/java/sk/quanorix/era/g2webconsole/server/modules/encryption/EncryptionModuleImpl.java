/*
 * Serves disk-encryption recovery operations for a web session. Each method turns the call into an
 * RPC request, sends it through the shared request helper with the session data, and converts the
 * reply. Password lookup returns the recovery passwords as composites. The two data-producing
 * calls put the returned bytes into the session's object container for a single download and
 * return the storage id with the server-supplied file name. Lookups use the workstation id instead
 * of the computer UUID whenever the workstation id is non-empty.
 */
package sk.quanorix.era.g2webconsole.server.modules.encryption;

import java.util.stream.Collectors;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.commons.server.model.objects.UuidProtobufGwtUtils;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.PasswordComposite;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryDataComposite;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryPasswordComposite;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcexportfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordresponse;
import sk.quanorix.era.g2webconsole.server.modules.Requests;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.encryption.ExportFDERecoveryRequest;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.encryption.GetRecoveryDataRequest;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.encryption.GetRecoveryPasswordRequest;

/**
 * @see EncryptionModule
 */
public class EncryptionModuleImpl implements EncryptionModule {

  /**
   * Shared sender for every method; each call goes through doRequestNoPending with the caller's
   * session.
   */
  private final Requests requests;

  public EncryptionModuleImpl(Requests requests) {
    this.requests = requests;
  }

  @Override
  public RecoveryPasswordComposite getRecoveryPassword(ServerSideSessionData sessionData,
      UuidProtobuf.Uuid computerUuid, String workstationId) throws EraRequestHandlingException {

    GetRecoveryPasswordRequest request;
    // A non-empty workstation id takes precedence. A null or empty one falls back to the computer
    // UUID, which is converted from its GWT form to the server protobuf form.
    if (workstationId != null && !workstationId.isEmpty()) {
      request = new GetRecoveryPasswordRequest(workstationId);
    } else {
      request = new GetRecoveryPasswordRequest(UuidProtobufGwtUtils.Uuid.fromGwt(computerUuid));
    }
    Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse resp =
        requests.doRequestNoPending(request, sessionData);
    // Each returned entry keeps its password text, index and workstation id, in the order the
    // response lists them.
    return new RecoveryPasswordComposite(resp.getRecoveryPasswordsList().stream()
                                             .map(password -> new PasswordComposite(
                                                 password.getRecoveryPassword(),
                                                 password.getIndex(),
                                                 password.getWorkstationId()))
                                             .collect(Collectors.toList()));
  }

  @Override
  public RecoveryDataComposite createRecoveryDiskImage(ServerSideSessionData sessionData,
      UuidProtobuf.Uuid computerUuid, String password, String workstationId)
      throws EraRequestHandlingException {

    GetRecoveryDataRequest request;
    if (workstationId != null && !workstationId.isEmpty()) {
      // Only the workstation path turns a null password into an empty string; the UUID path passes
      // the password on as given.
      request = new GetRecoveryDataRequest(workstationId, password != null ? password : "");
    } else {
      request = new GetRecoveryDataRequest(UuidProtobufGwtUtils.Uuid.fromGwt(computerUuid), password);
    }

    Rpcgetfderecoverydataresponse.RpcGetFDERecoveryDataResponse resp =
        requests.doRequestNoPending(request, sessionData);
    // The recovery bytes are not returned directly: they are kept in the session container, and
    // the client fetches them once by this id.
    Long storageId = sessionData.getObjectContainer().storeForSingleDownload(resp.getRecoveryData());
    return new RecoveryDataComposite(storageId, resp.getRecoveryDataFilename());
  }

  @Override
  public RecoveryDataComposite exportFDERecovery(ServerSideSessionData sessionData, String password)
      throws EraRequestHandlingException {
    ExportFDERecoveryRequest request = new ExportFDERecoveryRequest(password);
    Rpcexportfderecoverydataresponse.RpcExportFDERecoveryDataResponse resp =
        requests.doRequestNoPending(request, sessionData);
    Long storageId = sessionData.getObjectContainer().storeForSingleDownload(resp.getExportData());
    return new RecoveryDataComposite(storageId, resp.getFilename());
  }

}
