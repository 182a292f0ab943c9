// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.server;

import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKDatastoreDefICM;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKFolder;
import com.ibm.mm.sdk.common.DKLobICM;
import com.ibm.mm.sdk.common.DKNVPair;
import com.ibm.mm.sdk.common.DKParts;
import com.ibm.mm.sdk.common.DKPid;
import com.ibm.mm.sdk.common.DKPidICM;
import com.ibm.mm.sdk.common.DKResults;
import com.ibm.mm.sdk.common.DKUsageError;
import com.ibm.mm.sdk.common.dkIterator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.repositorio.Repositorio;

/** Item datastore over the in-memory repository (stubs.repositorio.Repositorio). */
public class DKDatastoreICM extends DatastoreConectado {
	public DKDatastoreICM() {
	}

	public String[] listDataSourceNames() throws DKException {
		check();
		return Repositorio.get().servidores().toArray(new String[0]);
	}

	public String[] listEntityNames() throws DKException {
		check();
		return Repositorio.get().tipos().toArray(new String[0]);
	}

	public String[] listEntityAttrNames(String entity) throws DKException {
		check();
		List<String> a = Repositorio.get().atributos(entity);
		if (a == null)
			throw new DKUsageError("unknown item type " + entity);
		return a.toArray(new String[0]);
	}

	public DKDatastoreDefICM datastoreDef() throws DKException {
		check();
		return new DKDatastoreDefICM(this);
	}

	public DKDatastoreExtICM getExtension(String name) throws DKException {
		check();
		if (!"DATASTORE_EXTENSION".equals(name))
			throw new DKUsageError("unknown extension " + name);
		return new DKDatastoreExtICM(this);
	}

	/**
	 * In this stub, checkOut and checkIn below only require a connection and keep no lock, unlike
	 * the real ICM datastore, where checkOut locks the item for the caller until checkIn releases
	 * it.
	 */
	public void checkOut(DKDDO ddo) throws DKException {
		check();
	}

	public void checkIn(DKDDO ddo) throws DKException {
		check();
	}

	/** A new unsaved item (kind 1 document, 2 folder), or a part for "ICMBASE" / "ICMANNOTATION". */
	public DKDDO createDDO(String objectType, int kind) throws DKException {
		check();
		if ("ICMBASE".equalsIgnoreCase(objectType) || "ICMANNOTATION".equalsIgnoreCase(objectType))
			return new DKLobICM(this, objectType.toUpperCase(), new DKPidICM());
		String type = Repositorio.get().tipo(objectType);
		if (type == null)
			throw new DKUsageError("unknown item type " + objectType);
		if (kind != 1 && kind != 2)
			throw new DKUsageError("item kind must be 1 (document) or 2 (folder): " + kind);
		DKDDO ddo = new DKDDO(this, type, new DKPidICM());
		ddo.setItemType((short) kind);
		for (String a : Repositorio.get().atributos(type))
			ddo.addData(a, null);
		if (kind == 1)
			ddo.addData("DKParts", new DKParts());
		else
			ddo.addData("DKFolder", new DKFolder());
		return ddo;
	}

	/** A handle on a stored item, filled by retrieve(). */
	public DKDDO createDDO(String pid) throws DKException {
		check();
		Repositorio.Registro r = Repositorio.get().ler(pid, 0);
		return new DKDDO(this, r == null ? null : r.tipo, new DKPidICM(pid));
	}

	// ---- queries

	private static final class Cond {
		String attr;
		Object value; // null: has the attribute; String: text; BigDecimal: number
	}

	/** Runs a query like /Type[@A="x" and @B=1 and @C] (type 7 only). Option MAX_RESULTS caps the results. */
	public DKResults evaluate(String query, short queryType, DKNVPair[] options) throws DKException {
		check();
		if (queryType != 7)
			throw new DKUsageError("unsupported query type " + queryType);
		List<Cond> conds = new ArrayList<Cond>();
		// The parser takes only attribute presence and "=" comparisons joined by "and", comparing
		// text with exact case, while the real ICM query language also has other operators, "or"
		// and much more.
		String type = parse(query, conds);
		if (!"*".equals(type)) {
			type = Repositorio.get().tipo(type);
			if (type == null)
				throw new DKUsageError("unknown item type in query " + query);
		}
		int max = 0;
		Object m = DKNVPair.find(options, "MAX_RESULTS");
		if (m != null) {
			try {
				max = Integer.parseInt(m.toString().trim());
			} catch (NumberFormatException e) {
				throw new DKUsageError("bad MAX_RESULTS " + m);
			}
		}
		DKResults results = new DKResults();
		for (Repositorio.Registro r : Repositorio.get().todos("*".equals(type) ? null : type)) {
			if (max > 0 && results.cardinality() >= max)
				break;
			if (matches(r, conds)) {
				DKDDO ddo = new DKDDO(this, r.tipo, new DKPidICM(r.pid));
				fill(ddo, r);
				results.addElement(ddo);
			}
		}
		return results;
	}

	private static boolean matches(Repositorio.Registro r, List<Cond> conds) {
		for (Cond c : conds) {
			Object v;
			if (c.attr.equalsIgnoreCase("ITEMID")) {
				v = r.pid;
			} else {
				String name = null;
				for (String a : Repositorio.get().atributos(r.tipo))
					if (a.equalsIgnoreCase(c.attr))
						name = a;
				if (name == null)
					return false;
				v = r.valores.get(name);
			}
			if (v == null)
				return false;
			if (c.value instanceof String && !c.value.equals(v.toString()))
				return false;
			if (c.value instanceof BigDecimal) {
				try {
					if (new BigDecimal(v.toString().trim()).compareTo((BigDecimal) c.value) != 0)
						return false;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return true;
	}

	/** Gives the item type ("*" for any) and fills the conditions; a malformed query throws. */
	private static String parse(String q, List<Cond> conds) throws DKUsageError {
		DKUsageError bad = new DKUsageError("malformed query: " + q);
		if (q == null)
			throw bad;
		q = q.trim();
		int n = q.length();
		if (n < 2 || q.charAt(0) != '/')
			throw bad;
		int i = 1;
		String type;
		if (q.charAt(i) == '*') {
			type = "*";
			i++;
		} else {
			int s = i;
			while (i < n && isName(q.charAt(i)))
				i++;
			type = q.substring(s, i);
			if (type.length() == 0)
				throw bad;
		}
		i = skip(q, i);
		if (i == n)
			return type;
		if (q.charAt(i) != '[')
			throw bad;
		i++;
		while (true) {
			i = skip(q, i);
			if (i >= n || q.charAt(i) != '@')
				throw bad;
			int s = ++i;
			while (i < n && isName(q.charAt(i)))
				i++;
			Cond c = new Cond();
			c.attr = q.substring(s, i);
			if (c.attr.length() == 0)
				throw bad;
			i = skip(q, i);
			if (i < n && q.charAt(i) == '=') {
				i = skip(q, i + 1);
				if (i < n && q.charAt(i) == '"') {
					StringBuilder sb = new StringBuilder();
					i++;
					while (true) {
						if (i >= n)
							throw bad;
						char ch = q.charAt(i++);
						if (ch == '"') {
							if (i < n && q.charAt(i) == '"') {
								sb.append('"');
								i++;
							} else
								break;
						} else
							sb.append(ch);
					}
					c.value = sb.toString();
				} else {
					int t = i;
					while (i < n && "+-.0123456789eE".indexOf(q.charAt(i)) >= 0)
						i++;
					try {
						c.value = new BigDecimal(q.substring(t, i));
					} catch (NumberFormatException e) {
						throw bad;
					}
				}
				i = skip(q, i);
			}
			conds.add(c);
			if (i < n && q.charAt(i) == ']') {
				i = skip(q, i + 1);
				if (i != n)
					throw bad;
				return type;
			}
			if (i + 3 < n && q.regionMatches(true, i, "and", 0, 3) && (Character.isWhitespace(q.charAt(i + 3)) || q.charAt(i + 3) == '@'))
				i += 3;
			else
				throw bad;
		}
	}

	private static boolean isName(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private static int skip(String q, int i) {
		while (i < q.length() && Character.isWhitespace(q.charAt(i)))
			i++;
		return i;
	}

	// ---- persistence of data objects

	/** Fills a data object from a stored version: attributes, then DKParts or DKFolder. */
	void fill(DKDDO ddo, Repositorio.Registro r) {
		ddo.clearData();
		ddo.setObjectType(r.tipo);
		ddo.setItemType(r.classe);
		for (String a : Repositorio.get().atributos(r.tipo))
			ddo.addData(a, r.valores.get(a));
		if (r.classe == 1) {
			DKParts parts = new DKParts();
			for (Repositorio.Parte p : r.partes) {
				DKLobICM lob = new DKLobICM(this, p.tipoObjeto, new DKPidICM(r.pid));
				lob.setMimeType(p.mime);
				lob.setContent(p.conteudo);
				lob.setPartNumber(p.numero);
				parts.addElement(lob);
			}
			ddo.addData("DKParts", parts);
		} else {
			DKFolder folder = new DKFolder();
			for (String m : r.membros)
				folder.addElement(handle(m));
			ddo.addData("DKFolder", folder);
		}
		pidOf(ddo).setIdString(r.pid);
		pidOf(ddo).setCurrentVersion(r.versao);
	}

	DKDDO handle(String pid) {
		Repositorio.Registro m = Repositorio.get().ler(pid, 0);
		return new DKDDO(this, m == null ? null : m.tipo, new DKPidICM(pid));
	}

	static DKPidICM pidOf(DKDDO ddo) {
		DKPid p = ddo.getPidObject();
		if (!(p instanceof DKPidICM)) {
			p = new DKPidICM(p == null ? "" : p.pidString());
			ddo.setPidObject(p);
		}
		return (DKPidICM) p;
	}

	private static String pidString(DKDDO ddo) {
		return ddo.getPidObject() == null ? "" : ddo.getPidObject().pidString();
	}

	static Map<String, Object> values(DKDDO ddo) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		for (String a : Repositorio.get().atributos(ddo.getObjectType())) {
			short id = ddo.dataId(a);
			v.put(a, id == 0 ? null : ddo.getData(id));
		}
		return v;
	}

	static List<Repositorio.Parte> parts(DKDDO ddo) throws DKUsageError {
		List<Repositorio.Parte> r = new ArrayList<Repositorio.Parte>();
		short id = ddo.dataId("DKParts");
		if (id == 0 || !(ddo.getData(id) instanceof DKParts))
			return r;
		for (dkIterator it = ((DKParts) ddo.getData(id)).createIterator(); it.more();) {
			Object o = it.next();
			if (!(o instanceof DKLobICM))
				throw new DKUsageError("a part must be a DKLobICM");
			DKLobICM lob = (DKLobICM) o;
			r.add(new Repositorio.Parte(lob.getObjectType(), lob.getMimeType(), lob.getContent(), lob.getPartNumber()));
		}
		return r;
	}

	private void checkItem(DKDDO ddo) throws DKUsageError {
		check();
		if (Repositorio.get().tipo(ddo.getObjectType()) == null)
			throw new DKUsageError("unknown item type " + ddo.getObjectType());
	}

	public void addObject(DKDDO ddo) throws DKException {
		checkItem(ddo);
		if (Repositorio.get().existe(pidString(ddo)))
			throw new DKUsageError("item already stored: " + pidString(ddo));
		Object kind = ddo.getProperty((short) 1);
		short k = ((Short) kind).shortValue() == 2 ? (short) 2 : (short) 1;
		String pid = Repositorio.get().gravarNovo(ddo.getObjectType(), k, values(ddo), parts(ddo));
		pidOf(ddo).setIdString(pid);
		pidOf(ddo).setCurrentVersion(1);
	}

	public void retrieveObject(DKDDO ddo, int options) throws DKException {
		// The options argument is ignored here: every retrieve loads all attributes, parts with
		// their content and folder members, unlike the real datastore, where options choose what
		// is retrieved.
		check();
		DKPidICM pid = pidOf(ddo);
		int version = 0;
		if (pid.isVersionSet()) {
			try {
				version = Integer.parseInt(pid.getVersionNumber());
			} catch (NumberFormatException e) {
				throw new DKUsageError("bad version number " + pid.getVersionNumber());
			}
		}
		Repositorio.Registro r = Repositorio.get().ler(pid.pidString(), version);
		if (r == null)
			throw new DKUsageError("no item " + pid.pidString() + (version > 0 ? " version " + version : ""));
		fill(ddo, r);
	}

	/** Rewrites the handle's version; option 2 stores a new version where the type keeps versions. */
	public void updateObject(DKDDO ddo, int options) throws DKException {
		checkItem(ddo);
		DKPidICM pid = pidOf(ddo);
		if (!Repositorio.get().existe(pid.pidString()))
			throw new DKUsageError("no item " + pid.pidString());
		if (ddo.dataCount() == 0)
			throw new DKUsageError("retrieve the item before updating it");
		int version = 0;
		try {
			if (pid.getVersionNumber().length() > 0)
				version = Integer.parseInt(pid.getVersionNumber());
		} catch (NumberFormatException e) {
			throw new DKUsageError("bad version number " + pid.getVersionNumber());
		}
		int n = Repositorio.get().gravar(pid.pidString(), version, values(ddo), parts(ddo), (options & 2) != 0);
		if (n < 0)
			throw new DKUsageError("no version " + version + " of item " + pid.pidString());
		if (pid.isVersionSet())
			pid.setVersionNumber(String.valueOf(n));
		else
			pid.setCurrentVersion(n);
	}

	public void deleteObject(DKDDO ddo) throws DKException {
		check();
		if (!Repositorio.get().apagar(pidString(ddo)))
			throw new DKUsageError("no item " + pidString(ddo));
	}
}
