// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public class DKUsageError extends DKException {
	private static final long serialVersionUID = 1L;

	public DKUsageError(String message) {
		super(message);
	}
}
