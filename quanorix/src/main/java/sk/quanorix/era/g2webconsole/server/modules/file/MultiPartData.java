/*
 * Reads a multipart request one part at a time, in the order the parts arrive. The sessionID form
 * field is validated into a session, and each later file part's stream goes to the FileDestination
 * together with that session. Upload and I/O failures are logged and turned into a localized
 * "invalidDataFromClient" error by createError. A request that ends without a valid sessionID
 * fails with SessionNotValidException.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

import sk.quanorix.era.commons.common.model.exceptions.AddressBlockedException;
import sk.quanorix.era.commons.common.model.exceptions.SessionNotValidException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionManager;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModule;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;
import sk.quanorix.phoenix.common.logger.Logger;

/**
 * Parses a multipart upload as a stream: the {@code sessionID} field is validated first, then the
 * stream of the file part goes to the destination.
 */
public class MultiPartData {

  /**
   * Null until a sessionID field has been validated. The null value is what rejects file parts
   * that come before the field, and it is what the check after the loop tests.
   */
  private ServerSideSessionData sessionData;

  public MultiPartData(ServerSideSessionManager sessionManager, Logger logger,
      HttpServletRequest request, FileDestination destination)
      throws EraRequestHandlingException, SessionNotValidException, AddressBlockedException {
    try {
      FileItemIterator items = new ServletFileUpload().getItemIterator(request);
      while (items.hasNext()) {
        FileItemStream item = items.next();
        // Each part's stream is closed when that part is done, whether it was a field, a file or a
        // failure.
        try (InputStream stream = item.openStream()) {
          if (item.isFormField()) {
            // Form fields other than sessionID are ignored. A second sessionID field replaces the
            // session with the newly validated one.
            if ("sessionID".equals(item.getFieldName())) {
              sessionData = sessionManager.validateSession(Streams.asString(stream, "UTF-8"), request);
            }
          } else if (sessionData == null) {
            // The order of parts matters: a file part is refused rather than written without a
            // session to own it.
            throw new SessionNotValidException("no sessionID before the file");
          } else {
            destination.write(stream, sessionData);
          }
        }
      }
    } catch (FileUploadException | IOException e) {
      // createError always throws, so after a failure the null check below is never reached.
      // sessionData may still be null here, and then the message comes from the default texts.
      logger.warn("uploadFileError", null, e.getLocalizedMessage());
      createError(sessionData, logger, "invalidDataFromClient");
    }
    // Covers a request with no parts at all, or with only fields other than sessionID.
    if (sessionData == null) {
      throw new SessionNotValidException("no sessionID");
    }
  }

  public ServerSideSessionData getSessionData() {
    return sessionData;
  }

  /**
   * Logs the error {@code key} and throws it localized; without a session in the default
   * locale.
   */
  public static void createError(ServerSideSessionData sessionData, Logger logger, String key,
      String... params) throws EraRequestHandlingException {
    // The key and params are logged as given, before the localized text is looked up.
    logger.warn(key, (Object[]) params);
    LocalizationModule localization = sessionData != null
        ? sessionData.getModuleFactory().getLocalizationModule()
        : new LocalizationModuleImpl(null);
    throw new EraRequestHandlingException(localization.getLocalizedMessage(key, params));
  }
}
