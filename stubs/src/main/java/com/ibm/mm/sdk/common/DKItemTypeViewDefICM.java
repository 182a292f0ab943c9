// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public class DKItemTypeViewDefICM {
	private final String name;
	private final short versionMax;

	public DKItemTypeViewDefICM(String name, short versionMax) {
		this.name = name;
		this.versionMax = versionMax;
	}

	public String getName() {
		return name;
	}

	/** 1 when the type keeps versions, else 0. */
	public short getVersionControl() {
		return versionMax > 0 ? (short) 1 : (short) 0;
	}

	public short getVersionMax() {
		return versionMax;
	}
}
