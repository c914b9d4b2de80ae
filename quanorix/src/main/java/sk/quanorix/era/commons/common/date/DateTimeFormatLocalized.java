package sk.quanorix.era.commons.common.date;

import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.i18n.shared.DateTimeFormatInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import sk.quanorix.era.commons.common.constants.Locale;

/** Wrapper for {@link DateTimeFormat}, which reinitialize
 * DateTimeFormatInfo (dtfi), when locale was changed. */
public class DateTimeFormatLocalized implements IsDateTimeFormat {
	private final PredefinedFormat predefinedFormat;
	private final Supplier<String> getCurrentLocale;
	/**
	 * One format per locale string, built on first use and kept for the object's lifetime; the map
	 * is not synchronized.
	 */
	private final Map<String, DateTimeFormatForce> formats;

	public DateTimeFormatLocalized(Supplier<String> getCurrentLocale, PredefinedFormat predefinedFormat) {
		this.predefinedFormat = predefinedFormat;
		this.getCurrentLocale = getCurrentLocale;
		formats = new HashMap<>();
	}

	public DateTimeFormat getDateTimeFormat() {
		String locale = getCurrentLocale.get();
		// Builds the format lazily, so switching back to an earlier locale reuses its cached
		// instance instead of loading the locale data again.
		if (!formats.containsKey(locale)) {
			/* init new DateTimeFormat with specific locale */
			DateTimeFormatInfo dtfi = Locale.getDateTimeFormatInfoByLocale(locale);
			formats.put(locale, new DateTimeFormatForce(getPattern(predefinedFormat, dtfi), dtfi));
		}

		return formats.get(locale);
	}

	@Override
	public String format(Date date) {
		return getDateTimeFormat().format(date);
	}

	@Override
	public Date parse(String text) throws IllegalArgumentException {
		// Strict parsing rejects text that does not match the whole pattern and throws
		// IllegalArgumentException.
		return getDateTimeFormat().parseStrict(text);
	}

	/** @return Current pattern for chosen {@link PredefinedFormat}
	 * for current locale. */
	@Override
	public String getPattern() {
		// Reads the locale data afresh on each call instead of using the cache, but returns the
		// same pattern the cached format uses.
		return getPattern(predefinedFormat, Locale.getDateTimeFormatInfoByLocale(getCurrentLocale.get()));
	}

	/** @param format Chosen format.
	 * @param localizedDtfi DateTimeFormatInfo of current locale.
	 * @return Returns specific pattern for format from localizedDtfi. */
	private static String getPattern(PredefinedFormat format, DateTimeFormatInfo localizedDtfi) {
		switch (format) {
			case DATE_SHORT:
				return localizedDtfi.dateFormatShort();

			case DATE_MEDIUM:
				return localizedDtfi.dateFormatMedium();

			case DATE_LONG:
				return localizedDtfi.dateFormatLong();

			case MONTH_ABBR_DAY:
				return localizedDtfi.formatMonthAbbrevDay();

			case DATE_TIME_SHORT:
				return withTimeFormatPattern(localizedDtfi, localizedDtfi.dateFormatShort());

			case DATE_TIME_MEDIUM:
				return withTimeFormatPattern(localizedDtfi, localizedDtfi.dateFormatMedium());

			case MONTH:
				return localizedDtfi.formatMonthFull();

			case DATE_TIME_FILE:
				// This pattern is the same in every locale, and its time part uses hyphens instead
				// of colons.
				return "yyyy-MM-dd HH-mm-ss";

			case DATE_TIME_LONG:
			// Any constant without its own case ends up here, so a new enum value silently gets
			// the long date-time pattern.
			default:
				return withTimeFormatPattern(localizedDtfi, localizedDtfi.dateFormatLong());
		}
	}

	@Override
	public PredefinedFormat getFormat() {
		return predefinedFormat;
	}

	/** @param localizedDtfi DateTimeFormatInfo of current locale.
	 * @param dateFormatPattern Date format pattern.
	 * @return Returns formats given combined with time.
	 * Time format initilized from localized dtfi */
	private static String withTimeFormatPattern(final DateTimeFormatInfo localizedDtfi, final String dateFormatPattern) {
		// Every date-time format in this class takes the 24-hour time pattern, as the enum's
		// comments describe.
		return withTimeFormatPattern(localizedDtfi, dateFormatPattern, true);
	}

	/**
	 * @param localizedDtfi DateTimeFormatInfo of current locale.
	 * @param dateFormatPattern Date format pattern.
	 * @param isHour24Cycle defines wheter times shows AM and PM or 24h cycle.
	 * @return Returns formats given combined with time.
	 * Time format initilized from localized dtfi */
	private static String withTimeFormatPattern(final DateTimeFormatInfo localizedDtfi, final String dateFormatPattern, final boolean isHour24Cycle) {
		// Joins the two with one space; for example, date "d.M.yyyy" and time "HH:mm:ss" give
		// "d.M.yyyy HH:mm:ss".
		final String timeFormatPattern = isHour24Cycle ? localizedDtfi.formatHour24MinuteSecond() : localizedDtfi.timeFormatMedium();

		return
				dateFormatPattern
						+ " "
						+ timeFormatPattern
				;
	}

	/** Allow force set format with changed dtfi. */
	private static class DateTimeFormatForce extends DateTimeFormat {
		/**
		 * Gives access to DateTimeFormat's protected constructor, which takes an explicit locale
		 * info object.
		 */
		DateTimeFormatForce(String pattern, DateTimeFormatInfo dtfi) {
			super(pattern, dtfi);
		}
	}

}
