/*
 * Holds ECP data enums; AttentionStatus pairs its constant with the long code that getValue
 * returns.
 */
package sk.quanorix.era.g2webconsole.common.model.datatypes;

public class EcpDataStructures {

	/** Attention status of a license. */
	public enum AttentionStatus {
		ERROR(2);

		private final long value;

		AttentionStatus(long value) {
			this.value = value;
		}

		public long getValue() {
			return value;
		}
	}
}
