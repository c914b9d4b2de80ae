/*
 * Exception that carries its message only as the localization key returned by getLocalizationKey.
 */
package sk.quanorix.era.commons.common.model.exceptions;

/** Localized login failed exception. */
public class ChangePasswordBadLoginException extends ExceptionWithLocalizationKey {

	private static final long serialVersionUID = 1L;

	/** @deprecated use getLocalizationKey() instead */
	@Deprecated
	@Override
	public String getLocalizedMessage() {
		// Throws AssertionError when assertions are enabled; otherwise the empty string below is
		// returned.
		assert false;
		return "";
	}

	/** {@inheritDoc} */
	@Override
	public String getLocalizationKey() {
		return "loginFailedChangeInvalidPassword";
	}
}
