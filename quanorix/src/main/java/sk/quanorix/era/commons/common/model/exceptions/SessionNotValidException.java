package sk.quanorix.era.commons.common.model.exceptions;

/** The session id is unknown, expired or used by another client. */
public class SessionNotValidException extends Exception {

	private static final long serialVersionUID = 1L;

	public SessionNotValidException(String message) {
		super(message);
	}
}
