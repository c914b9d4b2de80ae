package sk.quanorix.era.g2webconsole.common.model.exceptions;

import sk.quanorix.era.commons.common.model.exceptions.LocalizedEraException;

/** A request could not be handled; the message is localized. */
public class EraRequestHandlingException extends LocalizedEraException {

	private static final long serialVersionUID = 1L;

	public EraRequestHandlingException(String localizedMessage) {
		super(localizedMessage);
	}

	public EraRequestHandlingException(String localizedMessage, Throwable cause) {
		super(localizedMessage, cause);
	}
}
