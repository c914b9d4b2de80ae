/*
 * Reads byte arrays left by an upload in the session's object container: importCsv parses them as
 * UTF-8 CSV with optional column selection, and previewTextFile returns their first lines.
 * waitForFile polls the server for the preparation progress of a DownloadFileWithProgress in the
 * same container. It feeds that progress into the descriptor and throws RequestPendingException
 * until the server reports the file complete.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import com.googlecode.jcsv.CSVStrategy;
import com.googlecode.jcsv.reader.CSVReader;
import com.googlecode.jcsv.reader.internal.CSVReaderBuilder;
import com.googlecode.jcsv.reader.internal.DefaultCSVEntryParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfileprogressresponse;
import sk.quanorix.era.g2webconsole.server.modules.Errors;
import sk.quanorix.era.g2webconsole.server.modules.Requests;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.common.GetFileProgressRequest;

public class FileModuleImpl implements FileModule {

  private final Errors errors = new Errors();
  private final Requests requests;

  /**
   * Picks columns from each parsed row in the given order, and an index outside the row yields
   * null, so {2, 0, 5} on row [a, b, c] gives [c, a, null]. An empty index array keeps the row
   * unchanged.
   */
  class IndexedCSVEntryParser extends DefaultCSVEntryParser {

    private final int[] includeIndexes;

    public IndexedCSVEntryParser(int[] includeIndexes) {
      this.includeIndexes = includeIndexes;
    }

    @Override
    public String[] parseEntry(String... data) {
      String[] result = super.parseEntry(data);
      if (includeIndexes.length > 0) {
        String[] indexedResult = new String[includeIndexes.length];
        int i = 0;
        for (int includedIndex : includeIndexes) {
          String value;
          if (includedIndex >= 0 && includedIndex < result.length) {
            value = result[includedIndex];
          } else {
            value = null;
          }
          indexedResult[i++] = value;
        }
        return indexedResult;
      } else {
        return result;
      }
    }

  }

  public FileModuleImpl(Requests requests) {
    this.requests = requests;
  }

  @Override
  public List<String[]> importCsv(ServerSideSessionData sessionData,
      Long csvFileStorageId, Character separator, boolean importFirstLine,
      int numLines, int[] columns) throws EraRequestHandlingException {
    // A numLines of -1 means all rows, while any other negative value or a missing id is reported
    // as insufficient parameters.
    if (csvFileStorageId == null || (numLines != -1 && numLines < 0)) {
      errors.onInsufficientParameters(sessionData);
    }
    // Zero rows returns an empty list without reading the stored object.
    if (numLines == 0) {
      return new ArrayList<>();
    }
    final Object file = sessionData.getObjectContainer().retrieveObject(
        csvFileStorageId);
    if (file != null && file instanceof byte[]) {

      final Reader reader = new InputStreamReader(
          new ByteArrayInputStream((byte[]) file),
          Charset.forName("UTF-8"));

      DefaultCSVEntryParser parser;
      CSVReader<String[]> csvReader;
      if (columns.length > 0) {
        parser = new IndexedCSVEntryParser(columns);
      } else {
        parser = new DefaultCSVEntryParser();
      }
      CSVReaderBuilder<String[]> csvReaderBuilder = new CSVReaderBuilder<String[]>(reader).entryParser(parser);

      // The double quote encloses fields and '#' starts comment lines. The first line is skipped
      // as a header unless importFirstLine is set, and empty lines are ignored.
      final CSVStrategy csvStrategy = new CSVStrategy(
          separator, '"',
          '#',
          !importFirstLine, true);

      csvReaderBuilder.strategy(csvStrategy);

      csvReader = csvReaderBuilder.build();

      try {
        // -1 reads every remaining row, while a positive count calls readNext exactly that many
        // times.
        if (numLines == -1) {
          return csvReader.readAll();
        } else if (numLines > 0) {
          final List<String[]> result = new ArrayList<String[]>(numLines);
          for (int i = 0; i < numLines; i++) {
            result.add(csvReader.readNext());
          }
          return result;
        }
      } catch (IOException | IllegalStateException e) {
        // exception handled in the following lines
      }
    }
    // Reached when the stored object is missing or not a byte array, or when parsing threw
    // IOException or IllegalStateException.
    throw errors.localized(sessionData, "uploadedFileNotValid");
  }

  /**
   * Looks only at the first 1024 bytes. Tab, line feed, form feed, carriage return and printable
   * ASCII count as text, and every other byte counts as other, including all bytes from 0x80 up,
   * since Java bytes are negative there.
   */
  public static boolean isBinaryFile(byte[] bytes) throws IOException {
    final ByteArrayInputStream in = new ByteArrayInputStream(bytes);

    int size = in.available();
    if (size > 1024) {
      size = 1024;
    }
    byte[] data = new byte[size];
    in.read(data);
    in.close();

    int ascii = 0;
    int other = 0;

    for (int i = 0; i < data.length; i++) {
      byte b = data[i];
      if (b == 0x09 || b == 0x0A || b == 0x0C || b == 0x0D) {
        ascii++;
      } else if (b >= 0x20 && b <= 0x7E) {
        ascii++;
      } else {
        other++;
      }
    }

    if (other == 0) {
      return false;
    }
    // The integer percentage must exceed 95: 960 other bytes of 1000 gives 96 and true, while 959
    // gives 95 and false.
    return 100 * other / (ascii + other) > 95;
  }

  @Override
  public List<String> previewTextFile(ServerSideSessionData sessionData,
      Long csvFileStorageId, int numLines) throws EraRequestHandlingException {
    // The capacity is clamped because numLines is checked only after this line, and a negative
    // capacity would throw.
    final List<String> result = new ArrayList<>(Math.max(numLines, 0));
    final Object file = sessionData.getObjectContainer().retrieveObject(
        csvFileStorageId);
    // Invalid input comes back as a one-element list rather than as an exception.
    if (numLines < 0 || file == null || !(file instanceof byte[])) {
      // error message to display in the preview window
      result.add(sessionData.getModuleFactory().getLocalizationModule().
          getLocalizedMessage("csvImportFailedToReadFile"));
      return result;
    }

    final InputStreamReader isr = new InputStreamReader(
        new ByteArrayInputStream((byte[]) file),
        Charset.forName("UTF-8"));
    final BufferedReader br = new BufferedReader(isr);
    // Reading stops early at end of input, so a 3-line file asked for 10 lines gives 3. A failed
    // read adds a localized message in place of the line, and reading continues.
    for (int i = 0; i < numLines; i++) {
      try {
        final String line = br.readLine();
        if (line == null) {
          break;
        }
        result.add(line);
      } catch (IOException e) {
        // error message to display in the preview window
        result.add(sessionData.getModuleFactory().getLocalizationModule().
            getLocalizedMessage("csvImportFailedToReadLine"));
      }
    }
    return result;
  }

  @Override
  public void waitForFile(ServerSideSessionData sessionData, long objectStorageId)
          throws EraRequestHandlingException, RequestPendingException {
    final Object storedObject = sessionData.getObjectContainer().retrieveObject(
            objectStorageId);
    // Only a DownloadFileWithProgress descriptor can be polled, and any other stored object or a
    // missing id is rejected.
    if ((storedObject == null) || !(storedObject instanceof DownloadFileWithProgress)) {
      throw errors.localized(sessionData, "invalidObjectStorageId");
    }
    final DownloadFileWithProgress downloadDescriptor = (DownloadFileWithProgress) storedObject;
    
    final GetFileProgressRequest request = new GetFileProgressRequest(downloadDescriptor.getId());
    final Rpcgetfileprogressresponse.RpcGetFileProgressResponse response =
            requests.doRequestNoPending(request, sessionData);
    long totalSize = response.getTotalSize();
    long processedSize = response.getProcessedSize();
    if (totalSize < 0) {
      // unknown total size, report just 0
      totalSize = 0;
    }
    // Substituting 99 of 100 keeps the pair unequal, so the descriptor is not marked complete on
    // inconsistent data. For example, a total of -1 with 5 processed becomes 0 and then 99 of 100.
    if (processedSize > totalSize) {
      // should not happen. Protect against breaking
      totalSize = 100;
      processedSize = 99;
    }
    // The descriptor is updated before the decision, so on completion its final size is already
    // set for the later writeTo.
    downloadDescriptor.setCreationProgress(totalSize, processedSize);
    // Completion is judged on the raw server values, not the adjusted ones. Equal values return
    // normally, and unequal ones throw the pending exception carrying the progress.
    if (response.getProcessedSize() != response.getTotalSize()) {
      // scale the progress down so that it fits into int
      while (totalSize > Integer.MAX_VALUE) {
        totalSize /= 1024;
        processedSize /= 1024;
      }
      throw new RequestPendingException(0, (int) totalSize, (int) processedSize);
    }
  }
}
