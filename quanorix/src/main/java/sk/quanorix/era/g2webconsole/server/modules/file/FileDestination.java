/*
 * Defines where a multipart upload's bytes are sent; a failure is reported as
 * EraRequestHandlingException.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import java.io.InputStream;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;

public interface FileDestination {
    void write(InputStream inputStream, ServerSideSessionData sessionData) throws EraRequestHandlingException;
}
