package sk.quanorix.era.g2webconsole.server.modules.encryption;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryDataComposite;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryPasswordComposite;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;

/**
 * Full disk encryption recovery of managed computers. A computer is named by its workstation id
 * or, when that is empty, by its uuid.
 */
public interface EncryptionModule {

  RecoveryPasswordComposite getRecoveryPassword(ServerSideSessionData sessionData,
      UuidProtobuf.Uuid computerUuid, String workstationId) throws EraRequestHandlingException;

  /** The recovery disk image is stored for one download in the session's object container. */
  RecoveryDataComposite createRecoveryDiskImage(ServerSideSessionData sessionData,
      UuidProtobuf.Uuid computerUuid, String password, String workstationId)
      throws EraRequestHandlingException;

  /** The export is stored for one download in the session's object container. */
  RecoveryDataComposite exportFDERecovery(ServerSideSessionData sessionData, String password)
      throws EraRequestHandlingException;
}
