/*
 * Exception identified by a fixed localization key; its deprecated text message is always empty.
 */
package sk.quanorix.era.commons.common.model.exceptions;

/** Localized login failed exception. */
public class LoginFailedException extends ExceptionWithLocalizationKey {

	private static final long serialVersionUID = 1L;

	/** @deprecated use getLocalizationKey() instead */
	@Deprecated
	@Override
	public String getLocalizedMessage() {
		// Throws AssertionError only when assertions are enabled.
		assert false;
		return "";
	}

	@Override
	public String getLocalizationKey() {
		return "loginFailedUsrPwd";
	}
}
