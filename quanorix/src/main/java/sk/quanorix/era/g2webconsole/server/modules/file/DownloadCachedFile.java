/*
 * Holds a whole file in memory as a protobuf ByteString and serves it either raw or
 * Base64-encoded. The size is captured at construction, so getFileSize stays valid after writeTo
 * drops the contents. toBase64 encodes the current contents when it is called, so it has to be
 * called before writeTo on this object.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;

public class DownloadCachedFile implements DownloadFile {

  private final String fileName;
  private ByteString fileContents;
  private final long fileSize;

  public DownloadCachedFile(ByteString fileContents, String fileName) {
    this.fileName = fileName;
    this.fileContents = fileContents;
    this.fileSize = fileContents.size();
  }

  @Override
  public void writeTo(ServerSideSessionData sessionData, OutputStream output)
          throws IOException {
    this.fileContents.writeTo(output);
    // Dropping the reference lets the buffer be collected once it has been streamed, so the
    // descriptor serves a single write.
    this.fileContents = null; //Clean up memory
  }

  @Override
  public String getFileName() {
    return this.fileName;
  }

  @Override
  public long getFileSize() {
    return this.fileSize;
  }

  @Override
  public DownloadFile toBase64() {
    // The wrapper shares fileName and fileContents with this object, and its writeTo also releases
    // both the encoded array and the shared contents.
    return new DownloadFile() {

      private byte[] encoded = Base64.getEncoder().encode(fileContents.toByteArray());
      // The reported size is the encoded length, which adds padding to whole groups of four: 10
      // raw bytes give 16.
      private final int fileSize = encoded.length;

      @Override
      public void writeTo(ServerSideSessionData sessionData,
              OutputStream output)
              throws EraRequestHandlingException, IOException {
        output.write(encoded);
        fileContents = null; //Clean up memory
        encoded = null;
      }

      @Override
      public String getFileName() {
        return fileName;
      }

      @Override
      public long getFileSize() {
        return this.fileSize;
      }

      @Override
      public DownloadFile toBase64() {
        return this;
      }
    };
  }
}
