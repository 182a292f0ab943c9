// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

/** Pid of an archived (od.) document's content part. */
public class DKPidXDOOD extends DKPid {
	private final int type;
	private final int partId;

	public DKPidXDOOD(String docId, int type, int partId) {
		super(docId);
		this.type = type;
		this.partId = partId;
	}

	public int getType() {
		return type;
	}

	public int getPartId() {
		return partId;
	}
}
