/*
 * Contract for a file sent to the client: writeTo streams its bytes for a session, the name and
 * size describe it, and toBase64 gives an encoded variant.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import java.io.IOException;
import java.io.OutputStream;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;

public interface DownloadFile {

  void writeTo(ServerSideSessionData sessionData, OutputStream output)
          throws EraRequestHandlingException, IOException;

  String getFileName();


  long getFileSize();

  DownloadFile toBase64();
}
