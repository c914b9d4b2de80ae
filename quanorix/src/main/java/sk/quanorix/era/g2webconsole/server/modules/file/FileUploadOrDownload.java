/*
 * Serves file upload and download servlet requests, which are recognised by their request
 * parameters. handle validates the session first: for downloads it uses the sessionID URL
 * parameter, and for uploads it parses the multipart body into a FileCache. It then sends the
 * request to handleUpload or handleDownload. A download sends a stored byte array or
 * IsStoredOnServer whole, or streams a DownloadFile. Errors are sent back as "MESSAGE: ...."
 * bodies, mostly with status 401.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import com.google.gwt.user.server.Base64Utils;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

import sk.quanorix.era.commons.common.Version;
import sk.quanorix.era.commons.common.model.exceptions.AddressBlockedException;
import sk.quanorix.era.commons.common.model.exceptions.LocalizedEraException;
import sk.quanorix.era.commons.common.model.exceptions.SessionNotValidException;
import sk.quanorix.era.commons.common.objectstorage.IsStoredOnServer;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionManager;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;
import sk.quanorix.phoenix.common.config.OtherSettings;
import sk.quanorix.phoenix.common.http.HttpResponses;
import sk.quanorix.phoenix.common.logger.Logger;

public class FileUploadOrDownload {
    /**
     * Uses the same parameter tests that handle later uses for routing.
     */
    public static boolean is(HttpServletRequest request){
        return isUpload(request) || isDownload(request);
    }

    /**
     * An upload needs an uploadFile or uploadFileKeep parameter and also a Content-Type; which
     * parameter was present is passed on to storeObject.
     */
    private static boolean isUpload(HttpServletRequest request) {
        return (request.getParameter("uploadFile") != null || request.getParameter("uploadFileKeep") != null)
                && request.getContentType() != null;
    }

    private static boolean isDownload(HttpServletRequest request) {
        // Either download parameter is enough; handleDownload checks the progress-finished form
        // first when both are present.
        return request.getParameter("downloadFile") != null || isDownloadFileWithProgressFinished(request);
    }

    private static boolean isDownloadFileWithProgressFinished(HttpServletRequest request) {
        return request.getParameter("downloadFileWithProgressFinishedId") != null;
    }

    public static void handle(OtherSettings otherSettings, Logger logger, ServerSideSessionManager sessionManager,
            HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Is null when the request has no remoteIP attribute; it is used only in log entries.
        String remoteAddress = getRemoteAddress(request);

        MultiPartData multiData = null;
        ServerSideSessionData sessionData = null;
        FileCache fileCache = null;
        try {
            // Download is checked first, so a request that also carries upload parameters is
            // validated this way and leaves multiData null.
            if (isDownload(request)) {
                String sessionID = request.getParameter("sessionID");
                sessionData = sessionManager.validateSession(sessionID, request);
            } else {
                // Download do not need getting ParameterMap from multipart,
                // because parameters are from URL.
                try {
                    // The cache is given to MultiPartData as the upload's destination, and
                    // handleUpload reads the collected bytes back from it.
                    fileCache = new FileCache(otherSettings);
                    multiData = new MultiPartData(sessionManager, logger, request, fileCache);
                } catch (EraRequestHandlingException e) {
                    // A failure while parsing the multipart body is answered with 401 and the
                    // exception's localized message.
                    sendError(response, HttpServletResponse.SC_UNAUTHORIZED, e);
                    return;
                }
                sessionData = multiData.getSessionData();
            }
        } catch (SessionNotValidException e) {
            logger.warn("Not valid session for file handling from", remoteAddress);
            sendUnauthorizedError(response);
            return;
        } catch (AddressBlockedException e) {
            logger.warn("Address blocked for file handling from", remoteAddress);
            sendAddressBlockedError(response);
            return;
        }


        if (isUpload(request)) {
            handleUpload(request, response, remoteAddress, multiData, sessionData, fileCache);
        } else {
            handleDownload(request, response, remoteAddress, sessionData);
        }
    }

    private static void handleDownload(HttpServletRequest request, HttpServletResponse response, String remoteAddress,
            ServerSideSessionData sessionData) throws IOException
    {
        long id;
        try {
            if (isDownloadFileWithProgressFinished(request)) {
                // A missing or non-numeric parameter throws NumberFormatException
                // (Long.parseLong(null) does too), and the request is answered with 401.
                id = Long.parseLong(request.getParameter("downloadFileWithProgressFinishedId"));
            } else {
                id = Long.parseLong(request.getParameter("downloadFile"));
            }
        } catch (NumberFormatException e) {
            logDownloadWarn(sessionData, remoteAddress, e.getLocalizedMessage());
            sendUnauthorizedError(response);
            return;
        }

        if (isDownloadFileWithProgressFinished(request)) {
            try {
                // The finished-progress form does not look up a stored object; it rebuilds the
                // file from the id, fileSize and filename parameters.
                long totalSize = Long.parseLong(request.getParameter("fileSize"));
                DownloadFileWithProgress output = new DownloadFileWithProgress(id, totalSize,
                        request.getParameter("filename"));
                // File is complete on server, its size is real totalSize...
                output.setCreationProgress(totalSize, totalSize);
                handleInstanceOfDownloadFile(request, response, remoteAddress, sessionData, output);
            } catch (NumberFormatException e) {
                logDownloadWarn(sessionData, remoteAddress, "invalid file size");
                sendUnauthorizedError(response);
                return;
            }

        } else {
            // A null result or an object of any other type is treated as a missing file.
            Object output = sessionData.getObjectContainer().retrieveObject(id);
            if ((output instanceof byte[]) || (output instanceof IsStoredOnServer)) {
                handleByteArrayOrIsStoredOnServer(request, response, remoteAddress, sessionData, output);
            } else if (output instanceof DownloadFile) {
                handleInstanceOfDownloadFile(request, response, remoteAddress, sessionData, (DownloadFile) output);
            } else {
                logDownloadWarn(sessionData, remoteAddress, "file does not exists");
                sendUnauthorizedError(response);
            }
        }
    }

    private static void handleByteArrayOrIsStoredOnServer(HttpServletRequest request, HttpServletResponse response,
            String remoteAddress, ServerSideSessionData sessionData, Object output) throws IOException
    {
        try {
            // Only "true", in any letter case, turns on base64; a missing parameter gives false.
            boolean downloadAsBase64 = Boolean.parseBoolean(request.getParameter("base64encoding"));

            String filename = request.getParameter("filename");
            if (StringUtils.isBlank(filename)) {
                // With assertions enabled, a blank filename raises AssertionError here; otherwise
                // the default name is used.
                assert false;
                filename = "ERA export.txt";
            }
            String mimeType = request.getParameter("mime-type");
            byte[] out;
            if (output instanceof IsStoredOnServer) {
                out = ((IsStoredOnServer) output).getBytes();
            } else {
                out = (byte[]) output;
            }
            int length = out.length;
            // An empty file gets a plain message body and no Content-Disposition, so the client
            // does not receive a file.
            if (length == 0) {
                logDownloadWarn(sessionData, remoteAddress, "empty file");
                HttpResponses.respond(response, "MESSAGE: EMPTY_FILE.");
            } else {
                if (StringUtils.isBlank(mimeType)) {
                    mimeType = "application/octet-stream";
                }
                response.addHeader("Content-Disposition", ContentDisposition.attachmentHeader(filename));

                sessionData.log().info("downloadFile", remoteAddress, logSanitize(filename), logSanitize(mimeType));

                if (downloadAsBase64) {
                    // The whole array is already in memory, so encoding doubles that for the
                    // duration of the response.
                    String outString = Base64Utils.toBase64(out);
                    // map the GWT base64 characters to the standard ones
                    outString = outString.replace("$", "+");
                    outString = outString.replace("_", "/");

                    // Base64 text is ASCII, so the platform default charset used by getBytes does
                    // not change the bytes.
                    out = outString.getBytes();
                }
                HttpResponses.respond(response, mimeType, out);
            }
        } catch (IOException e) {
            logDownloadWarn(sessionData, remoteAddress, e.getLocalizedMessage());
            sendInternalError(response, sessionData, e);
        }
    }

    private static void handleInstanceOfDownloadFile(HttpServletRequest request, HttpServletResponse response,
            String remoteAddress, ServerSideSessionData sessionData, DownloadFile output) throws IOException
    {

        try {
            String filename = request.getParameter("filename");
            // The filename comes from the request parameter first, then from the file's own name,
            // then from the fixed default.
            if (StringUtils.isBlank(filename)) {
                filename = output.getFileName();
            }
            if (StringUtils.isBlank(filename)) {
                assert false;
                filename = "Installer package";
            }
            String mimeType = request.getParameter("mime-type");
            long length = output.getFileSize();
            // Zero or a negative size is answered as an empty file instead of being streamed.
            if (length <= 0) {
                logDownloadWarn(sessionData, remoteAddress, "empty file");
                HttpResponses.respond(response, "MESSAGE: EMPTY_FILE.");
            } else {
                if (StringUtils.isBlank(mimeType)) {
                    mimeType = "application/octet-stream";
                }
                response.addHeader("Content-Disposition", ContentDisposition.attachmentHeader(filename));

                sessionData.log().info("downloadFile", remoteAddress, logSanitize(filename), logSanitize(mimeType));

                // The length and type are set before any body bytes are written, because the body
                // then goes directly to the output stream.
                HttpResponses.setCommonHeaders(response, mimeType, length);

                try {
                    ServletOutputStream outStream = response.getOutputStream();
                    // The file streams itself, waiting for parts that are not ready yet.
                    output.writeTo(sessionData, outStream);
                    outStream.flush();

                    sessionData.log().info("downloadedFile", remoteAddress, logSanitize(filename),
                            logSanitize(mimeType));
                } catch (EraRequestHandlingException | IOException e) {
                    // Falls back to the cause's message when the exception itself has none, for
                    // example for a wrapped exception.
                    String msg = e.getLocalizedMessage() == null && e.getCause() != null ? e.getCause()
                            .getLocalizedMessage() : e.getLocalizedMessage();
                    logDownloadWarn(sessionData, remoteAddress, msg);
                    // No error status or body is sent here because part of the file may already
                    // have been written; the stream is only closed.
                    response.getOutputStream().close();
                }
            }
        } catch (IOException e) {
            logDownloadWarn(sessionData, remoteAddress, e.getLocalizedMessage());
            sendInternalError(response, sessionData, e);
        }
    }

    /**
     * Every download failure is logged under the same key, together with the address and a short
     * reason.
     */
    private static void logDownloadWarn(ServerSideSessionData sessionData, String remoteAddress, String message) {
        sessionData.log().warn("downloadFileError", remoteAddress, message);
    }

    private static void handleUpload(HttpServletRequest request, HttpServletResponse response, String remoteAddress,
            MultiPartData multiData, ServerSideSessionData sessionData, FileCache fileCache) throws IOException
    {
        // multiData is null when validation took the download path, so there is no uploaded
        // content to store.
        if (multiData != null) {
            try {
                // The returned array is a copy of the whole upload, and its length is passed to
                // storeObject separately.
                byte[] file = fileCache.getFile();
                // The last argument is true for uploadFile and false for uploadFileKeep; the
                // returned id is what the client later uses to refer to the stored file.
                Long result = sessionData.getObjectContainer().storeObject(file, file.length,
                        request.getParameter("uploadFile") != null);
                response.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
                response.setContentType("text/html");
                response.setCharacterEncoding("UTF-8");
                // The body is plain text of the form "storageId:<id>", even though the content
                // type is text/html.
                response.getWriter().print("storageId:" + result);
                response.getWriter().flush();
            } catch (IOException e) {
                sessionData.log().warn("uploadFileError", remoteAddress, e.getLocalizedMessage());
                // An I/O failure while storing or replying is answered as unauthorized, not as an
                // internal error.
                sendUnauthorizedError(response);
            }
        } else {
            sessionData.log().warn("uploadFileError", remoteAddress, "unknown error");
            sendUnauthorizedError(response);
        }
    }

    private static String getRemoteAddress(HttpServletRequest request) {
        String remoteIPAddress = (String) request.getAttribute("remoteIP");
        if (remoteIPAddress != null) {
            String hash = request.getHeader("Origin-Hash");
            // Produces "<ip>: <hash>", or "<ip>: " with nothing after it when there is no
            // Origin-Hash header.
            return remoteIPAddress + ": " + ((hash != null) ? hash : "");
        } else {
            return null;
        }
    }

    public static void sendInvalidDataFromClient(HttpServletResponse response) throws IOException {
        // The message is localized by a LocalizationModuleImpl created with a null argument, not
        // through the session's localization module.
        sendError(response, HttpServletResponse.SC_UNAUTHORIZED, new EraRequestHandlingException(new LocalizationModuleImpl(null)
                .getLocalizedMessage("invalidDataFromClient")));
    }

    public static void sendUnauthorizedError(HttpServletResponse response) throws IOException {
        sendError(response, HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
    }

    public static void sendAddressBlockedError(HttpServletResponse response) throws IOException {
        sendError(response, HttpServletResponse.SC_UNAUTHORIZED, "Address blocked");
    }

    public static void sendError(HttpServletResponse response, int code, String message) throws IOException {
        // The status is set before the body is written; the body has the form "MESSAGE:
        // Unauthorized.".
        response.setStatus(code);
        HttpResponses.respond(response, "MESSAGE: " + message + ".");
    }

    public static void sendError(HttpServletResponse response, int code, LocalizedEraException e) throws IOException {
        sendError(response, code, e.getLocalizedMessage());
    }

    public static void sendInternalError(HttpServletResponse response, ServerSideSessionData sessionData,
            Throwable internalError) throws IOException
    {
        // Exception details are added to the localized message only when dev tools are enabled;
        // otherwise an empty string is passed.
        String message = sessionData.getModuleFactory().getLocalizationModule()
                .getLocalizedMessage("internalError",
                        Version.isDevToolsEnabled() ? internalError.getLocalizedMessage() : "");
        sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);

    }
    
    private static String logSanitize(String text) {
		// Every file name and MIME type taken from the request goes through here before it reaches
		// the log.
		return Logger.logSanitizeParam(text);
	}
}
