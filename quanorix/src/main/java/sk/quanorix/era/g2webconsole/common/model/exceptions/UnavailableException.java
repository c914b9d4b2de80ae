package sk.quanorix.era.g2webconsole.common.model.exceptions;

/** The management server cannot be reached (gRPC status UNAVAILABLE). */
public class UnavailableException extends EraRequestHandlingException {

	private static final long serialVersionUID = 1L;

	public UnavailableException(String localizedMessage, Throwable cause) {
		super(localizedMessage, cause);
	}
}
