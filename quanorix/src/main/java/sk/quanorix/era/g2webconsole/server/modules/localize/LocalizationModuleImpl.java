/*
 * Gives the console texts of one locale from the "messages" properties bundle and fills the params
 * in with MessageFormat. Locale names use underscores, as in "de_DE", and are turned into language
 * tags; null selects Locale.ROOT.
 */
package sk.quanorix.era.g2webconsole.server.modules.localize;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** Reads the texts from the messages bundle of the locale; null gives the default texts. */
public class LocalizationModuleImpl implements LocalizationModule {

  public static final String BUNDLE_NAME = "messages";

  private final Locale locale;
  private final ResourceBundle messages;

  public LocalizationModuleImpl(String locale) {
    // "de_DE" becomes the tag "de-DE", because forLanguageTag does not read the underscore form.
    this.locale = locale == null ? Locale.ROOT : Locale.forLanguageTag(locale.replace('_', '-'));
    // The no-fallback control keeps the lookup from falling back to the JVM default locale, so an
    // unsupported locale ends at the base bundle.
    this.messages = ResourceBundle.getBundle(BUNDLE_NAME, this.locale,
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
  }

  @Override
  public String getLocalizedMessage(String key, String... params) {
    // A key missing from the bundle throws MissingResourceException.
    return new MessageFormat(messages.getString(key), locale).format(params);
  }
}
