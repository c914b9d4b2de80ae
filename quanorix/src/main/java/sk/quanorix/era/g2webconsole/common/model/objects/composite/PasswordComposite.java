/*
 * A serializable holder for one recovery password, its index and its workstation id, as listed by
 * RecoveryPasswordComposite. The constructor stores the values unchecked, so either string may be
 * null.
 */
package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import java.io.Serializable;

/** One FDE recovery password of a computer. */
public class PasswordComposite implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String password;
	private final int index;
	private final String workstationId;

	public PasswordComposite(String password, int index, String workstationId) {
		this.password = password;
		this.index = index;
		this.workstationId = workstationId;
	}

	public String getPassword() {
		return password;
	}

	public int getIndex() {
		return index;
	}

	public String getWorkstationId() {
		return workstationId;
	}
}
