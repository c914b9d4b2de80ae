package sk.quanorix.phoenix.common.localize;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** The locales the console supports, such as "en_US". */
public class Locales {

  private static final List<String> NAMES =
      Arrays.asList("en_US", "de_DE", "es_ES", "fr_FR", "sk_SK", "he_IL");

  private static final List<String> RTL_LANGUAGES = Arrays.asList("ar", "fa", "he", "iw", "ur");

  public List<String> getNames() {
    return NAMES;
  }

  /** A script element that creates {@code window.eset} with the list of the locales. */
  public String asScript() {
    return NAMES.stream().map(name -> "\"" + name + "\"")
        .collect(Collectors.joining(", ", "<script>window.eset = { locales: [", "] };</script>"));
  }

  /** @return whether the language of {@code localeName} is written from right to left */
  public static boolean isRtl(String localeName) {
    return RTL_LANGUAGES.contains(
        Locale.forLanguageTag(localeName.replace('_', '-')).getLanguage());
  }
}
