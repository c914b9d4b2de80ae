package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import java.io.Serializable;

import sk.quanorix.era.commons.common.model.objects.UtctimeProtobuf;

/**
 * Class representing composite columns in installedApplications table.
 *
 */
public class InstalledApplicationComposite implements Serializable {

	/**
	 * There are no setters; every field is fixed when the object is constructed.
	 */
	private static final long serialVersionUID = 1L;

	/** Application name */
	private String name;

	/** Application version */
	private String version;

	/** Application's version severity */
	private Long versionSeverity;

	/** Application's security severity. */
	private Long securitySeverity;

	/** Signifies whether the application is uninstallable. */
	private boolean isUninstallable;

	/** Signifies whether the application is an ERA component. */
	private boolean isEraComponent;

	/** Application ID */
	private String appId;

	/** Installation date. */
	private UtctimeProtobuf.UTCTime installationDate;

	/**
	 * Private, so outside code must supply at least a name and a version.
	 */
	private InstalledApplicationComposite() {

	}

	/**
	 * Create and populate this object.
	 *
	 * @param name Application name
	 * @param version Application version
	 * @param versionSeverity Application's version severity
	 * @param securitySeverity Application's security severity
	 * @param isUninstallable Signifies whether the application is uninstallable.
	 * @param isEraComponent Signifies whether the application is an ERA component.
	 * @param appId Application ID
	 * @param installationDate Installation date of application
	 */
	public InstalledApplicationComposite(String name, String version,
			Long versionSeverity, Long securitySeverity,
			boolean isUninstallable, boolean isEraComponent,
			String appId, UtctimeProtobuf.UTCTime installationDate) {
		this.name = name;
		this.version = version;
		this.versionSeverity = versionSeverity;
		this.securitySeverity = securitySeverity;
		this.isUninstallable = isUninstallable;
		this.isEraComponent = isEraComponent;
		this.appId = appId;
		this.installationDate = installationDate;
	}

	/**
	 * Creates object with name and version only.
	 */
	public InstalledApplicationComposite(String name, String version) {
		// Leaves both severities, appId and installationDate null and both flags false, so callers
		// of those getters must allow for nulls.
		this(name, version, null, null, false, false, null, null);
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Null whenever the name-and-version constructor was used.
	 */
	public Long getVersionSeverity() {
		return versionSeverity;
	}

	/**
	 * Null in the same case as getVersionSeverity.
	 */
	public Long getSecuritySeverity() {
		return securitySeverity;
	}

	public boolean isUninstallable() {
		return isUninstallable;
	}

	public boolean isEraComponent() {
		return isEraComponent;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * @return The date and time when the product was installed.
	 */
	public UtctimeProtobuf.UTCTime getInstallationDate() {
		return installationDate;
	}

}
