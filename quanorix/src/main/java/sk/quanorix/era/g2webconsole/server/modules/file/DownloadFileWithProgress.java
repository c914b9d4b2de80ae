/*
 * Describes a file that the server prepares in the background and that is later pulled from it in
 * parts over gRPC. Progress is pushed in through setCreationProgress, and only when processed
 * equals total does the final size replace the initial -1. writeTo then fetches parts by id, up to
 * 1 MiB each, until the summed part sizes reach that size, pausing a second whenever the server
 * returns an empty part. While the size is still -1, writeTo writes nothing, so progress must
 * reach completion first.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfilepartrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfilepartresponse;
import sk.quanorix.era.g2webconsole.server.modules.Errors;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.RequestViaGrpc;
import sk.quanorix.era.server.CommonGrpc;

public class DownloadFileWithProgress implements DownloadFile {

  private final long id;

  private long creationProgressTotalSize;
  private long creationProgressProcessedSize;
  private long fileSize;

  private final String fileName;

  public DownloadFileWithProgress(long fileId, long fileTotalSize, String fileName) {
    this.id = fileId;
    this.creationProgressTotalSize = fileTotalSize;
    this.creationProgressProcessedSize = 0;
    this.fileSize = -1;
    this.fileName = fileName;
  }

  @Override
  public long getFileSize() {
    return this.fileSize;
  }

  /**
   * Equal values, for example 500 of 500, fix the final size, and a later unequal call does not
   * reset it.
   */
  public void setCreationProgress(long total, long processed) {
    this.creationProgressTotalSize = total;
    this.creationProgressProcessedSize = processed;
    if (total == processed) {
      this.fileSize = total;
    }
  }

  private ByteString getFilePart(ServerSideSessionData sessionData)
          throws EraRequestHandlingException {
    assert this.creationProgressProcessedSize == this.creationProgressTotalSize;
    // max size for one read, if bigger parts, we need to retrieve multiple parts
    final long MAX_PART_SIZE = 1024 * 1024;

    CommonGrpc.CommonFutureStub eraServCommonService =
            RequestViaGrpc.initStub(sessionData, CommonGrpc::newFutureStub);

    // Each part request is bounded to 90 seconds, and expiry surfaces as an ExecutionException
    // from get.
    eraServCommonService = eraServCommonService.withDeadlineAfter(90, TimeUnit.SECONDS);

    try {
      // Only the id and the part limit are sent, with no offset, so each response is treated as
      // the next part of the file.
      ListenableFuture<Rpcgetfilepartresponse.RpcGetFilePartResponse> respFut = eraServCommonService.getFilePart(
              Rpcgetfilepartrequest.RpcGetFilePartRequest.newBuilder().setID(id).setMaxPartSize(
                      MAX_PART_SIZE).build());
      return respFut.get().getPartData();
    } catch (InterruptedException e) {
      // Restores the interrupt flag before turning the interruption into a request error.
      Thread.currentThread().interrupt();
      throw Errors.onGrpcInterrupted(sessionData, e);
    } catch (ExecutionException e) {
      throw Errors.onGrpcExecution(sessionData, e);
    }
  }

  @Override
  public void writeTo(ServerSideSessionData sessionData, OutputStream output)
          throws EraRequestHandlingException, IOException {
    final long total = getFileSize();
    long written = 0;
    while (written < total) {
      final ByteString fromServer = getFilePart(sessionData);
      // An empty part does not count toward written, and the loop retries after the pause.
      if (fromServer.isEmpty()) {
        // it can take some time for server to prepare next part
        sleep(1000);
      } else {
        fromServer.writeTo(output);
        output.flush();
        written += fromServer.size();
      }
    }
    output.flush();
  }

  @Override
  public DownloadFile toBase64() {
    throw new IllegalStateException(
            "Base64 download is not supported for this download type");
  }

  @Override
  public String getFileName() {
    return this.fileName;
  }

  public long getId() {
    return this.id;
  }

  /**
   * Keeps the interrupt flag set instead of rethrowing, so the next blocking part request in
   * writeTo sees it.
   */
  private static void sleep(int miliseconds) {
    try {
      Thread.sleep(miliseconds);
    } catch (InterruptedException e1) {
      Thread.currentThread().interrupt();
    }
  }
}
