package sk.quanorix.era.datatypes;

/** Ids of query usage definitions, as public static final int constants; none is known here. */
public final class ReportQUDIds {

	private ReportQUDIds() {
	}
}
