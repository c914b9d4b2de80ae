package sk.quanorix.era.commons.common.date;

import java.util.Date;

/** Interface for date time format wrappers. */
public interface IsDateTimeFormat {
	String format(Date date);

	/**
	 * Throws IllegalArgumentException when the text does not fit the pattern.
	 */
	Date parse(String text) throws IllegalArgumentException;

	/**
	 * The result can change between calls when the current locale changes.
	 */
	String getPattern();

	enum PredefinedFormat {
		/** Date only short format */
		DATE_SHORT,
		/** Date only medium format */
		DATE_MEDIUM,
		/** Date only long format */
		DATE_LONG,

		/** Abbreviated month with day */
		MONTH_ABBR_DAY,

		/** Date short format with 24-hour time */
		DATE_TIME_SHORT,
		/** Date medium format with 24-hour time */
		DATE_TIME_MEDIUM,
		/** Date long format with 24-hour time */
		DATE_TIME_LONG,

		/** For export into file, pattern "yyyy-MM-dd HH-mm-ss" */
		DATE_TIME_FILE,

		/** Full month format */
		MONTH;
	}

	PredefinedFormat getFormat();
}
