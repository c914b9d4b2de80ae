package sk.quanorix.era.g2webconsole.server.modules.localize;

/** Texts of the console in the locale of a session. */
public interface LocalizationModule {

  /** The text of {@code key} with its {@code params} put in. */
  String getLocalizedMessage(String key, String... params);
}
