// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public class DKPid {
	private String id;

	public DKPid() {
		this("");
	}

	public DKPid(String id) {
		this.id = id == null ? "" : id;
	}

	public String pidString() {
		return id;
	}

	public void setIdString(String id) {
		this.id = id == null ? "" : id;
	}

	public int getIdStringCount() {
		return 1;
	}

	@Override
	public String toString() {
		return id;
	}
}
