package sk.quanorix.era.g2webconsole.common.model.exceptions;

/** The request is still running; the client asks again for the job. */
public class RequestPendingException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int jobId;
	private final int total;
	private final int processed;

	public RequestPendingException(int jobId, int total, int processed) {
		this.jobId = jobId;
		this.total = total;
		this.processed = processed;
	}

	public int getJobId() {
		return jobId;
	}

	public int getTotal() {
		return total;
	}

	public int getProcessed() {
		return processed;
	}
}
