/*
 * A serializable wrapper for the recovery passwords of one computer. It keeps the given list
 * reference, so later changes to that list show through getPasswords.
 */
package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import java.io.Serializable;
import java.util.List;

/** The FDE recovery passwords of a computer. */
public class RecoveryPasswordComposite implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<PasswordComposite> passwords;

	public RecoveryPasswordComposite(List<PasswordComposite> passwords) {
		this.passwords = passwords;
	}

	public List<PasswordComposite> getPasswords() {
		return passwords;
	}
}
