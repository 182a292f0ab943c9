// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

/** Item pid: the item id (no version inside) plus the version this handle points at. */
public class DKPidICM extends DKPid {
	private String version = "";
	private boolean versionSet;

	public DKPidICM() {
	}

	public DKPidICM(String id) {
		super(id);
	}

	public String getVersionNumber() {
		return version;
	}

	/** Makes retrieve() read this version instead of the newest. */
	public void setVersionNumber(String version) {
		this.version = version == null ? "" : version.trim();
		this.versionSet = this.version.length() > 0;
	}

	public boolean isVersionSet() {
		return versionSet;
	}

	/** Records the version read or written, without fixing it for later retrieves. */
	public void setCurrentVersion(int version) {
		this.version = String.valueOf(version);
	}
}
