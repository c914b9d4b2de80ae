package sk.quanorix.era.commons.common.model.exceptions;

/** The client is blocked after too many failed verifications. */
public class AddressBlockedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AddressBlockedException(String message) {
		super(message);
	}
}
