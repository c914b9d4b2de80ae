package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import java.io.Serializable;

/** FDE recovery data stored for one download: its storage id and file name. */
public class RecoveryDataComposite implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long storageId;
	private final String filename;

	public RecoveryDataComposite(Long storageId, String filename) {
		this.storageId = storageId;
		this.filename = filename;
	}

	public Long getStorageId() {
		return storageId;
	}

	public String getFilename() {
		return filename;
	}
}
