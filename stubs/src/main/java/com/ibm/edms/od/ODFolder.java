// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.edms.od;

import java.util.Enumeration;
import java.util.Vector;

import stubs.repositorio.Repositorio;

public class ODFolder {
	private final ODServer server;
	private final String name;
	private final String[] fields;
	private final Vector<ODCriteria> criteria = new Vector<ODCriteria>();
	private boolean or;

	ODFolder(ODServer server, String name, String[] fields) {
		this.server = server;
		this.name = name;
		this.fields = fields;
		for (String f : fields)
			criteria.add(new ODCriteria(f));
	}

	public String getName() {
		return name;
	}

	public String[] getDisplayOrder() {
		return fields.clone();
	}

	public Enumeration<ODCriteria> getCriteria() {
		return criteria.elements();
	}

	/** true: a hit needs any criterion given a value; false: every one. */
	public void setOrSearchCriteria(boolean or) {
		this.or = or;
	}

	/** Hits matching the criteria given a value (all documents when none is). */
	public Vector<ODHit> search() throws Exception {
		server.check();
		Vector<ODHit> hits = new Vector<ODHit>();
		for (Repositorio.DocumentoOD d : Repositorio.get().documentosOD(name)) {
			boolean any = false, all = true, some = false;
			for (ODCriteria c : criteria) {
				if (!c.hasValue())
					continue;
				some = true;
				boolean m = c.matches(d.valor(c.getName()));
				any |= m;
				all &= m;
			}
			if (!some || (or ? any : all))
				hits.add(new ODHit(server, d));
		}
		return hits;
	}

	public long searchCountHits() throws Exception {
		return search().size();
	}

	public ODHit recreateHit(String docId) throws Exception {
		server.check();
		Repositorio.DocumentoOD d = Repositorio.get().documentoOD(name, docId);
		if (d == null)
			throw new Exception("no document " + docId + " in folder " + name);
		return new ODHit(server, d);
	}
}
