// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

import stubs.repositorio.Repositorio;

public class DKDatastoreDefICM {
	private final dkDatastore datastore;

	public DKDatastoreDefICM(dkDatastore datastore) {
		this.datastore = datastore;
	}

	public DKItemTypeViewDefICM retrieveItemTypeView(String itemType) throws DKException {
		if (!datastore.isConnected())
			throw new DKUsageError("datastore not connected");
		String t = Repositorio.get().tipo(itemType);
		if (t == null)
			throw new DKUsageError("unknown item type " + itemType);
		return new DKItemTypeViewDefICM(t, (short) Repositorio.get().versoesMaximas(t));
	}
}
