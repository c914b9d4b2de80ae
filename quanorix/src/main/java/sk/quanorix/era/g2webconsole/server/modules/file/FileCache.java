/*
 * Collects an uploaded stream fully in memory, up to a byte limit computed from settings, so the
 * whole upload can later be read as one byte array. write fills the buffer and reports problems
 * through MultiPartData.createError, and getFile returns what has been gathered so far.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.phoenix.common.config.OtherSettings;

public class FileCache implements FileDestination {
	/**
	 * Grows with every write call and is never reset, so a single FileCache collects one upload.
	 */
	private ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	private final int fileSizeLimit;
	
	public FileCache(OtherSettings otherSettings){
		// The setting is in megabytes; for example, 10 becomes 10 * 1024 * 1024 = 10485760 bytes.
		this.fileSizeLimit = otherSettings.getFileSizeLimit() * 1024 * 1024; // To bytes
	}
	
	public void write(InputStream inputStream, ServerSideSessionData sessionData) throws EraRequestHandlingException {
	    try {
            byte b[] = new byte[8192];
            for (int n; (n = inputStream.read(b)) != -1;) {
                // The check uses the size after this chunk, so a file of exactly fileSizeLimit
                // bytes passes.
                if ((byteArrayOutputStream.size() + n) > fileSizeLimit)
                    MultiPartData.createError(sessionData, sessionData.log(), "fileSizeExceeded", fileSizeLimit + "");
                byteArrayOutputStream.write(b, 0, n);
            }
        } catch (IOException e) {
            sessionData.log().error("Error reading inputStream into FileCache", e);
            MultiPartData.createError(sessionData, sessionData.log(), "unknownError");
        }
	}
	
	public byte[] getFile(){
		// toByteArray returns a copy, so later writes do not change an array already handed out.
		return byteArrayOutputStream.toByteArray();
	}
}
