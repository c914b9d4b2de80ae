/*
 * Tests how FileModuleImpl handles uploaded files kept as byte arrays in a session's object
 * container. It covers CSV import with header and column selection, text preview, and the binary
 * check. Files go in through store() and are read back by ID. No request sender is used, so the
 * module is built with null.
 */
package sk.quanorix.era.g2webconsole.server.modules.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.server.modules.RecordingLogger;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModuleImpl;

class FileModuleImplTest {

  /**
   * The file has five lines: a header, a comment, two data rows and an empty line between the
   * rows. Import skips the comment and the empty line, while preview keeps all five.
   */
  private static final String CSV = "name;ip;os\n# comment\npc1;10.0.0.1;linux\n\npc2;10.0.0.2;win\n";

  private final FileModuleImpl files = new FileModuleImpl(null);
  private final ServerSideSessionData session = new ServerSideSessionData(null, null, null,
      new LocalizationModuleImpl(null), new RecordingLogger());

  /**
   * The size passed is content.length(), which equals the byte count only because CSV is ASCII.
   * singleUse decides whether one retrieval removes the file.
   */
  private Long store(String content, boolean singleUse) {
    return session.getObjectContainer()
        .storeObject(content.getBytes(StandardCharsets.UTF_8), content.length(), singleUse);
  }

  @Test
  void importCsvReadsTheChosenColumnsOfTheStoredFile() throws Exception {
    Long id = store(CSV, false);

    // With the flag false the header is left out. With -1 and no column indexes each row keeps all
    // its fields, giving two rows with pc1 first.
    List<String[]> all = files.importCsv(session, id, ';', false, -1, new int[0]);
    assertEquals(2, all.size());
    assertArrayEquals(new String[] {"pc1", "10.0.0.1", "linux"}, all.get(0));

    // Column indexes pick and reorder fields. {2, 0, 7} gives os, name, and null for the missing
    // index 7. With the flag true the header is row 0, so pc2 is row 2.
    List<String[]> columns = files.importCsv(session, id, ';', true, 3, new int[] {2, 0, 7});
    assertArrayEquals(new String[] {"os", "name", null}, columns.get(0));
    assertArrayEquals(new String[] {"win", "pc2", null}, columns.get(2));

    // The count argument sets the number of entries. 3 gives three, and the third is null when
    // only two data rows exist. 0 gives an empty list.
    assertEquals(3, files.importCsv(session, id, ';', true, 3, new int[0]).size());
    assertNull(files.importCsv(session, id, ';', false, 3, new int[0]).get(2));
    assertTrue(files.importCsv(session, id, ';', false, 0, new int[0]).isEmpty());
  }

  @Test
  void importCsvRefusesWhatIsNotAStoredFile() {
    // A single-use file is gone after one retrieval, so importing it then fails with the
    // invalid-file text. A null ID throws as well.
    Long used = store(CSV, true);
    session.getObjectContainer().retrieveObject(used);
    EraRequestHandlingException e = assertThrows(EraRequestHandlingException.class,
        () -> files.importCsv(session, used, ';', false, -1, new int[0]));
    assertEquals("The uploaded file is not valid", e.getLocalizedMessage());

    assertThrows(EraRequestHandlingException.class,
        () -> files.importCsv(session, null, ';', false, -1, new int[0]));
  }

  @Test
  void previewTextFileGivesTheFirstLinesOrTheReadError() throws Exception {
    Long id = store(CSV, false);

    // Preview returns raw lines, the comment included. Asking for 10 gives only the 5 lines the
    // file has.
    assertEquals(List.of("name;ip;os", "# comment"), files.previewTextFile(session, id, 2));
    assertEquals(5, files.previewTextFile(session, id, 10).size());
    // A negative count or an unknown ID returns the read-error text as a one-line list instead of
    // throwing.
    assertEquals(List.of("The file could not be read"), files.previewTextFile(session, id, -1));
    assertEquals(List.of("The file could not be read"), files.previewTextFile(session, 999L, 2));
  }

  @Test
  void binaryFilesAreMostlyNonText() throws Exception {
    // 99 zero bytes and one letter count as binary. The CSV text does not, and neither does an
    // empty array.
    byte[] binary = new byte[100];
    binary[0] = 'a';
    assertTrue(FileModuleImpl.isBinaryFile(binary));
    assertFalse(FileModuleImpl.isBinaryFile(CSV.getBytes(StandardCharsets.UTF_8)));
    assertFalse(FileModuleImpl.isBinaryFile(new byte[0]));
  }
}
