package sk.quanorix.era.datatypes;

/** Ids of report queries, as public static final int constants; none is known here. */
public final class ReportQueryUids {

	private ReportQueryUids() {
	}
}
