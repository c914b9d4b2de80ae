package sk.quanorix.era.commons.common.model.exceptions;

/**
 * Checked exception whose message is already localized for the user.
 */
public class LocalizedEraException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalizedEraException(String localizedMessage) {
		super(localizedMessage);
	}

	public LocalizedEraException(String localizedMessage, Throwable cause) {
		super(localizedMessage, cause);
	}
}
