// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.server;

import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKSequentialCollection;
import com.ibm.mm.sdk.common.DKUsageError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.repositorio.Repositorio;

public class DKDatastoreExtICM {
	private final DKDatastoreICM ds;

	public DKDatastoreExtICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	/**
	 * Stores a new item of the target's type with the source's attributes that type has (names
	 * ignoring case) and its parts, deletes the source, and gives the target the new pid.
	 */
	public void moveObject(DKDDO source, DKDDO target, int options) throws DKException {
		ds.check();
		String pid = source.getPidObject() == null ? null : source.getPidObject().pidString();
		Repositorio.Registro s = Repositorio.get().ler(pid, 0);
		if (s == null)
			throw new DKUsageError("no item " + pid);
		String type = Repositorio.get().tipo(target.getObjectType());
		if (type == null)
			throw new DKUsageError("unknown item type " + target.getObjectType());
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String a : Repositorio.get().atributos(type)) {
			Object v = null;
			for (Map.Entry<String, Object> e : s.valores.entrySet())
				if (e.getKey().equalsIgnoreCase(a))
					v = e.getValue();
			values.put(a, v);
		}
		short kind = ((Short) target.getProperty((short) 1)).shortValue();
		if (kind != 1 && kind != 2)
			kind = s.classe;
		List<Repositorio.Parte> parts = kind == 1 ? s.partes : new ArrayList<Repositorio.Parte>();
		String newPid = Repositorio.get().gravarNovo(type, kind, values, parts);
		Repositorio.get().apagar(s.pid);
		ds.fill(target, Repositorio.get().ler(newPid, 0));
	}

	/** Handles on the folders holding the item. */
	public DKSequentialCollection getFoldersContainingDDO(DKDDO ddo) throws DKException {
		ds.check();
		String pid = ddo.getPidObject() == null ? null : ddo.getPidObject().pidString();
		if (!Repositorio.get().existe(pid))
			throw new DKUsageError("no item " + pid);
		DKSequentialCollection r = new DKSequentialCollection();
		for (String f : Repositorio.get().pastasCom(pid))
			r.addElement(ds.handle(f));
		return r;
	}
}
