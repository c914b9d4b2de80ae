package sk.quanorix.era.g2webconsole.server.modules.file;

import java.util.List;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;

/**
 * Operations on files kept in the session's object container.
 */
public interface FileModule {

  /**
   * Previews textfile data
   *
   * @param sessionData session data
   * @param fileStorageId id of cached file retrieved from {@link ObjectContainer}
   * @param numLines how much rows will be imported
   * @return lines of file
   */
  List<String> previewTextFile(ServerSideSessionData sessionData, Long fileStorageId,
      int numLines) throws EraRequestHandlingException;

  /**
   * Imports CSV data from in memory file
   *
   * @param sessionData session data
   * @param csvFileStorageId id of cached file retrieved from {@link ObjectContainer}
   * @param separator set custom separator for import csv file
   * @param importFirstLine set if CSV file has header or not
   * @param numLines how much rows will be imported
   * @param columns allows filtering of imported columns
   * @return imported csv data
   * @throws EraRequestHandlingException if file is not valid
   */
  List<String[]> importCsv(ServerSideSessionData sessionData, Long csvFileStorageId,
      Character separator, boolean importFirstLine, int numLines, int[] columns)
      throws EraRequestHandlingException;

  /**
   * Returns normally once the server has finished preparing the file. Until then it throws
   * RequestPendingException carrying the total and processed sizes.
   */
  void waitForFile(ServerSideSessionData sessionData, long objectStorageId)
          throws EraRequestHandlingException, RequestPendingException;
}
