package sk.quanorix.era.commons.common.constants;

import com.google.gwt.i18n.shared.DateTimeFormatInfo;
import com.google.gwt.i18n.shared.DefaultDateTimeFormatInfo;

/** Locale data of GWT's CLDR classes. */
public class Locale {

	private static final String CLDR_CLASS_PREFIX =
			"com.google.gwt.i18n.shared.impl.cldr.DateTimeFormatInfoImpl_";

	private Locale() {
	}

	/**
	 * @param locale such as "de_DE"; its language alone is tried next
	 * @return the date-time format info of the locale, the default one for en or an unknown name
	 */
	public static DateTimeFormatInfo getDateTimeFormatInfoByLocale(String locale) {
		if (locale != null && !locale.startsWith("en")) {
			for (String name : new String[] {locale, locale.split("_")[0]}) {
				try {
					return (DateTimeFormatInfo) Class.forName(CLDR_CLASS_PREFIX + name)
							.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException | LinkageError e) {
					// no data for this name, try the next one
				}
			}
		}
		return new DefaultDateTimeFormatInfo();
	}
}
