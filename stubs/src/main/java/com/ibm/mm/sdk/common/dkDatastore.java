// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

/** What a data object asks of the datastore that made it. */
public interface dkDatastore {
	boolean isConnected();

	void addObject(DKDDO ddo) throws DKException;

	void retrieveObject(DKDDO ddo, int options) throws DKException;

	void updateObject(DKDDO ddo, int options) throws DKException;

	void deleteObject(DKDDO ddo) throws DKException;
}
