package sk.quanorix.era.commons.common.objectstorage;

/** An object kept on the server whose content can be downloaded. */
public interface IsStoredOnServer {

	byte[] getBytes();
}
