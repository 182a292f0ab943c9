// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public interface dkXDO extends dkDataObjectBase {
	DKPid getPidObject();

	byte[] getContent();

	String getMimeType();
}
