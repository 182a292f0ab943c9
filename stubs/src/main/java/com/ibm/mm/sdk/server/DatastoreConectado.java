// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.server;

import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKUsageError;
import com.ibm.mm.sdk.common.dkDatastore;

import stubs.repositorio.Repositorio;

/** Connection shared by the item and archive datastores: the repository's accounts and servers. */
abstract class DatastoreConectado implements dkDatastore {
	private boolean connected;

	public void connect(String server, String user, String password, String options) throws DKException {
		if (!Repositorio.get().aceita(server, user, password))
			throw new DKException("connect refused: server " + server + ", user " + user);
		connected = true;
	}

	public void disconnect() throws DKException {
		connected = false;
	}

	public void destroy() throws DKException {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	void check() throws DKUsageError {
		if (!connected)
			throw new DKUsageError("datastore not connected");
	}
}
