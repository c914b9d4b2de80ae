/*
 * Holds up to four installers, for Linux, macOS, Windows and a combined one, each as a Long value
 * paired with a String name. Everything starts null and is set one field at a time. No method
 * links a value to its name, so either can be set without the other.
 */
package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import java.io.Serializable;

/**
 * Composite object for holding linux, mac, windows and combined installers together with their names.
 */
public class LiveInstallersComposite implements Serializable {

	private static final long serialVersionUID = 1L;

	private String linuxInstallerName = null;
	/**
	 * Boxed Long, so an installer that was never set reads as null rather than 0.
	 */
	private Long linuxInstaller;
	private String macInstallerName = null;
	private Long macInstaller;
	private String windowsInstallerName = null;
	private Long windowsInstaller;
	private String combinedInstallerName = null;
	private Long combinedInstaller;


	/**
	 * Sets the four installer values to null, matching the defaults the fields already have, so a
	 * new object has no installer and no name.
	 */
	public LiveInstallersComposite() {
		this.linuxInstaller = null;
		this.macInstaller = null;
		this.windowsInstaller = null;
		this.combinedInstaller = null;
	}

	public Long getLinuxInstaller() {
		return linuxInstaller;
	}

	/**
	 * Stores the given value as is; passing null clears the Linux installer.
	 */
	public void setLinuxInstaller(final Long zippedLinuxInstaller) {
		this.linuxInstaller = zippedLinuxInstaller;
	}

	public Long getMacInstaller() {
		return macInstaller;
	}

	public void setMacInstaller(final Long zippedMacInstaller) {
		this.macInstaller = zippedMacInstaller;
	}

	public Long getWindowsInstaller() {
		return windowsInstaller;
	}

	public void setWindowsInstaller(final Long zippedWindowsInstaller) {
		this.windowsInstaller = zippedWindowsInstaller;
	}

	public Long getCombinedInstaller() {
		return combinedInstaller;
	}

	public void setCombinedInstaller(final Long zippedCombinedInstaller) {
		this.combinedInstaller = zippedCombinedInstaller;
	}

	public String getLinuxInstallerName() {
		return this.linuxInstallerName;
	}

	public void setLinuxInstallerName(final String linuxInstallerName) {
		this.linuxInstallerName = linuxInstallerName;
	}

	public String getMacInstallerName() {
		return this.macInstallerName;
	}

	public void setMacInstallerName(final String macInstallerName) {
		this.macInstallerName = macInstallerName;
	}

	public String getWindowsInstallerName() {
		return this.windowsInstallerName;
	}

	public void setWindowsInstallerName(final String windowsInstallerName) {
		this.windowsInstallerName = windowsInstallerName;
	}

	public String getCombinedInstallerName() {
		return this.combinedInstallerName;
	}

	public void setCombinedInstallerName(final String combinedInstallerName) {
		this.combinedInstallerName = combinedInstallerName;
	}
}
