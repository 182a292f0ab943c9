// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.edms.od;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import stubs.repositorio.Repositorio;

/** A session on the od. folders of the in-memory repository. */
public class ODServer {
	private final ODConfig config;
	private boolean loggedOn;

	public ODServer(ODConfig config) {
		this.config = config;
	}

	public void initialize(String application) throws Exception {
	}

	public void logon(String server, String user, String password) throws Exception {
		if (!Repositorio.get().aceita(server, user, password))
			throw new Exception("logon refused: server " + server + ", user " + user);
		loggedOn = true;
	}

	public void logoff() throws Exception {
		loggedOn = false;
	}

	public void terminate() throws Exception {
		loggedOn = false;
	}

	void check() throws Exception {
		if (!loggedOn)
			throw new Exception("not logged on");
	}

	public Enumeration<String> getFolderNames() throws Exception {
		check();
		return new Vector<String>(Repositorio.get().pastasOD()).elements();
	}

	/** Opens a folder with fresh, empty criteria, one per field; an unknown name throws. */
	public ODFolder openFolder(String name) throws Exception {
		check();
		String f = Repositorio.get().pastaOD(name);
		if (f == null)
			throw new Exception("unknown folder " + name);
		List<String> fields = Repositorio.get().camposOD(f);
		return new ODFolder(this, f, fields.toArray(new String[0]));
	}
}
