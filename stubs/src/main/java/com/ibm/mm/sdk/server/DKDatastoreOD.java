// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.server;

import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKLobICM;
import com.ibm.mm.sdk.common.DKNVPair;
import com.ibm.mm.sdk.common.DKParts;
import com.ibm.mm.sdk.common.DKPid;
import com.ibm.mm.sdk.common.DKPidXDOOD;
import com.ibm.mm.sdk.common.DKUsageError;
import com.ibm.mm.sdk.common.dkResultSetCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.repositorio.Repositorio;

/** Archive datastore over the od. folders of the in-memory repository (read only). */
public class DKDatastoreOD extends DatastoreConectado {
	public DKDatastoreOD() {
	}

	public String[] listEntityNames() throws DKException {
		check();
		return Repositorio.get().pastasOD().toArray(new String[0]);
	}

	public String[] listEntityAttrNames(String folder) throws DKException {
		check();
		List<String> f = Repositorio.get().camposOD(folder);
		if (f == null)
			throw new DKUsageError("unknown folder " + folder);
		return f.toArray(new String[0]);
	}

	/** A handle on a folder's document: set its pid (the doc id) and retrieve(). */
	public DKDDO createDDO(String folder, int flags) throws DKException {
		check();
		String f = Repositorio.get().pastaOD(folder);
		if (f == null)
			throw new DKUsageError("unknown folder " + folder);
		DKDDO ddo = new DKDDO(this, f, new DKPid());
		ddo.setItemType((short) 1);
		return ddo;
	}

	/** One condition: a field, "=", then a quoted text ('' is a quote) or an unquoted number. */
	private static final Pattern CONDICAO = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|([0-9]+(?:\\.[0-9]+)?))\\s*");

	/**
	 * Runs "where F = 'v' AND G = 1" (or "where ' ' LIKE '%'" for all) on the folder named by option
	 * APPL_GROUP; field names ignore case, values compare as text. Option MAX_RESULTS caps.
	 */
	public dkResultSetCursor execute(String command, short queryType, DKNVPair[] options) throws DKException {
		check();
		if (queryType != 4)
			throw new DKUsageError("unsupported query type " + queryType);
		Object g = DKNVPair.find(options, "APPL_GROUP");
		String folder = g == null ? null : Repositorio.get().pastaOD(g.toString());
		if (folder == null)
			throw new DKUsageError("unknown folder (APPL_GROUP) " + g);
		int max = 0;
		Object m = DKNVPair.find(options, "MAX_RESULTS");
		try {
			if (m != null)
				max = Integer.parseInt(m.toString().trim());
		} catch (NumberFormatException e) {
			throw new DKUsageError("bad MAX_RESULTS " + m);
		}
		DKUsageError bad = new DKUsageError("malformed where clause: " + command);
		String c = command == null ? "" : command.trim();
		if (c.length() < 5 || !c.regionMatches(true, 0, "where", 0, 5))
			throw bad;
		String body = c.substring(5);
		List<String[]> conds = new ArrayList<String[]>();
		if (!body.trim().equals("' ' LIKE '%'")) {
			List<String> fields = Repositorio.get().camposOD(folder);
			Matcher cond = CONDICAO.matcher(body);
			for (int pos = 0;;) {
				if (!cond.region(pos, body.length()).lookingAt())
					throw bad;
				String field = cond.group(1);
				boolean known = false;
				for (String f : fields)
					known |= f.equalsIgnoreCase(field);
				if (!known)
					throw new DKUsageError("unknown field " + field + " in folder " + folder);
				conds.add(new String[] { field, cond.group(2) != null ? cond.group(2).replace("''", "'") : cond.group(3) });
				pos = cond.end();
				if (pos == body.length())
					break;
				if (!body.regionMatches(true, pos, "AND ", 0, 4))
					throw bad;
				pos += 4;
			}
		}
		List<DKDDO> hits = new ArrayList<DKDDO>();
		for (Repositorio.DocumentoOD d : Repositorio.get().documentosOD(folder)) {
			if (max > 0 && hits.size() >= max)
				break;
			boolean ok = true;
			for (String[] cond : conds)
				ok &= cond[1].equals(d.valor(cond[0]));
			if (ok) {
				DKDDO ddo = new DKDDO(this, folder, new DKPid(d.docId));
				fill(ddo, d);
				hits.add(ddo);
			}
		}
		return new dkResultSetCursor(hits);
	}

	/** Data items: the folder's fields (null where empty), then DKParts holding one ICMBASE part with the content. */
	private void fill(DKDDO ddo, Repositorio.DocumentoOD d) {
		ddo.clearData();
		ddo.setItemType((short) 1);
		for (String f : d.valores.keySet())
			ddo.addData(f, d.valores.get(f).length() == 0 ? null : d.valores.get(f));
		DKLobICM lob = new DKLobICM(this, "ICMBASE", new DKPidXDOOD(d.docId, 1, 0));
		lob.setMimeType(d.mime);
		lob.setContent(d.conteudo());
		lob.setPartNumber(1);
		DKParts parts = new DKParts();
		parts.addElement(lob);
		ddo.addData("DKParts", parts);
	}

	public void retrieveObject(DKDDO ddo, int options) throws DKException {
		check();
		String id = ddo.getPidObject() == null ? null : ddo.getPidObject().pidString();
		Repositorio.DocumentoOD d = Repositorio.get().documentoOD(ddo.getObjectType(), id);
		if (d == null)
			throw new DKUsageError("no document " + id + " in folder " + ddo.getObjectType());
		fill(ddo, d);
	}

	public void addObject(DKDDO ddo) throws DKException {
		throw new DKUsageError("archived (od.) documents are read only");
	}

	public void updateObject(DKDDO ddo, int options) throws DKException {
		throw new DKUsageError("archived (od.) documents are read only");
	}

	public void deleteObject(DKDDO ddo) throws DKException {
		throw new DKUsageError("archived (od.) documents are read only");
	}
}
