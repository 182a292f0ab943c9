// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public class DKException extends Exception {
	private static final long serialVersionUID = 1L;

	public DKException() {
	}

	public DKException(String message) {
		super(message);
	}
}
