package sk.quanorix.era.commons.common.model.exceptions;

import java.io.Serializable;

/**
 * Exception that carries the key of its localized text instead of the text itself.
 */
public abstract class ExceptionWithLocalizationKey extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getLocalizationKey();
}
