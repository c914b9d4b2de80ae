package sk.quanorix.era.commons.common.model.products;

/**
 * Features that can be turned on or off.
 */
public enum Feature {
	/**
	 * Inserting or reordering constants shifts their ordinal values, but the names stay the same.
	 */
	LOG_CLICKED_ELEMENT_IDS,
	LOG_DASHBOARDS,
	/** Simulation mode for pending tasks. */
	PENDING_SIMULATION,
	HELP_BETA_LINKS_PREVIEW,
	VULNERABILITY_AND_PATCH_MANAGEMENT,
	/** Used for testing. */
	TEST_FEATURE;
}
