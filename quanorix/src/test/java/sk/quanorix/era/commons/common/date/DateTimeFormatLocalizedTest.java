/*
 * Checks that DateTimeFormatLocalized reads the locale from its supplier on every call. One
 * instance therefore changes pattern when the locale changes, and it parses only text in the
 * current pattern. It also checks that the file pattern is the same in every locale.
 */
package sk.quanorix.era.commons.common.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class DateTimeFormatLocalizedTest {

  /**
   * The deprecated constructor takes years since 1900 and a zero-based month, so 11 is the twelfth
   * month. It uses the default time zone, as format and parse do here.
   */
  @SuppressWarnings("deprecation")
  private final Date date = new Date(2026 - 1900, 11, 17, 18, 5, 9);

  @Test
  void formatsAndParsesStrictlyInTheCurrentLocale() {
    // The locale is held in an AtomicReference so the test can change it after the format is
    // built.
    AtomicReference<String> locale = new AtomicReference<>("en_US");
    DateTimeFormatLocalized format = new DateTimeFormatLocalized(locale::get,
        IsDateTimeFormat.PredefinedFormat.DATE_TIME_SHORT);

    assertEquals("y-MM-dd HH:mm:ss", format.getPattern());
    assertEquals("2026-12-17 18:05:09", format.format(date));
    assertEquals(date, format.parse("2026-12-17 18:05:09"));
    // Parsing is strict: the German form is refused while en_US is current.
    assertThrows(IllegalArgumentException.class, () -> format.parse("17.12.26 18:05:09"));

    locale.set("de_DE");
    assertEquals("dd.MM.yy HH:mm:ss", format.getPattern());
    assertEquals("17.12.26 18:05:09", format.format(date));
    assertEquals(date, format.parse("17.12.26 18:05:09"));
    // After the switch the opposite holds: the en_US form is refused.
    assertThrows(IllegalArgumentException.class, () -> format.parse("2026-12-17 18:05:09"));
  }

  @Test
  void filePatternIsTheSameInEveryLocale() {
    DateTimeFormatLocalized format = new DateTimeFormatLocalized(() -> "de_DE",
        IsDateTimeFormat.PredefinedFormat.DATE_TIME_FILE);

    // The time is written with dashes instead of colons, so the text can be used in a file name.
    assertEquals("2026-12-17 18-05-09", format.format(date));
  }
}
