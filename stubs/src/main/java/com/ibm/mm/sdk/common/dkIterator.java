// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public interface dkIterator {
	boolean more();

	Object next();
}
