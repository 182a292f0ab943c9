// Stand-in support for the IBM content APIs, written for this project's tests:
// the single in-memory repository shared by the com.ibm.mm and com.ibm.edms.od stand-ins.
package stubs.repositorio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One repository per JVM, loaded on first use from the properties file named by the system
 * property {@code repositorio} (default {@code stubs/dados/repositorio.properties}).
 * Every method works on copies: nothing returned is live repository state.
 */
public final class Repositorio {

	public static final String PROPRIEDADE = "repositorio";
	public static final String PADRAO = "stubs/dados/repositorio.properties";

	/** A content part (ICMBASE or ICMANNOTATION) of a stored version. */
	public static final class Parte {
		public String tipoObjeto;
		public String mime;
		public byte[] conteudo;
		public int numero;

		public Parte(String tipoObjeto, String mime, byte[] conteudo, int numero) {
			this.tipoObjeto = tipoObjeto;
			this.mime = mime;
			this.conteudo = conteudo;
			this.numero = numero;
		}

		Parte copia() {
			return new Parte(tipoObjeto, mime, conteudo == null ? null : conteudo.clone(), numero);
		}
	}

	/** Detached snapshot of one version of a stored item. */
	public static final class Registro {
		public String pid;
		public String tipo;
		public short classe;
		public int versao;
		public LinkedHashMap<String, Object> valores = new LinkedHashMap<String, Object>();
		public List<Parte> partes = new ArrayList<Parte>();
		public List<String> membros = new ArrayList<String>();
	}

	/** One archived document of an od. folder. */
	public static final class DocumentoOD {
		public final String pasta;
		public final String docId;
		public final String mime;
		private final byte[] conteudo;
		public final LinkedHashMap<String, String> valores;

		DocumentoOD(String pasta, String docId, String mime, byte[] conteudo, LinkedHashMap<String, String> valores) {
			this.pasta = pasta;
			this.docId = docId;
			this.mime = mime;
			this.conteudo = conteudo;
			this.valores = valores;
		}

		public byte[] conteudo() {
			return conteudo.clone();
		}

		/** Value of a field, name ignoring case; null if the folder has no such field. */
		public String valor(String campo) {
			for (Map.Entry<String, String> e : valores.entrySet())
				if (e.getKey().equalsIgnoreCase(campo))
					return e.getValue();
			return null;
		}
	}

	private static final class Versao {
		int numero;
		LinkedHashMap<String, Object> valores;
		List<Parte> partes;
	}

	private static final class Item {
		String pid;
		String tipo;
		short classe;
		final List<Versao> versoes = new ArrayList<Versao>();
		final List<String> membros = new ArrayList<String>();
	}

	private static Repositorio instancia;
	private static long sequencia;

	private final Map<String, String> contas = new LinkedHashMap<String, String>();
	private final List<String> servidores = new ArrayList<String>();
	private final LinkedHashMap<String, List<String>> tipos = new LinkedHashMap<String, List<String>>();
	private final Map<String, Integer> versoes = new LinkedHashMap<String, Integer>();
	private final LinkedHashMap<String, List<String>> pastasOD = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<DocumentoOD>> documentosOD = new LinkedHashMap<String, List<DocumentoOD>>();
	private final LinkedHashMap<String, Item> itens = new LinkedHashMap<String, Item>();

	/** The repository of this JVM, loading it on first use. */
	public static synchronized Repositorio get() {
		if (instancia == null)
			instancia = new Repositorio(new File(System.getProperty(PROPRIEDADE, PADRAO)));
		return instancia;
	}

	/** Drops the repository (stored items included); the next get() loads the file again. */
	public static synchronized void recarregar() {
		instancia = null;
	}

	private Repositorio(File arquivo) {
		final List<String> ordem = new ArrayList<String>();
		Properties p = new Properties() {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put(Object k, Object v) {
				ordem.add((String) k);
				return super.put(k, v);
			}
		};
		InputStream in = null;
		try {
			in = new FileInputStream(arquivo);
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("repositorio: cannot read " + arquivo.getAbsolutePath() + ": " + e.getMessage(), e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		File base = arquivo.getAbsoluteFile().getParentFile();
		Map<String, Map<Integer, String>> linhasOD = new LinkedHashMap<String, Map<Integer, String>>();
		for (String k : ordem) {
			String v = p.getProperty(k).trim();
			if (k.startsWith("conta.")) {
				contas.put(k.substring(6), v);
			} else if (k.equals("servidores")) {
				servidores.addAll(lista(v));
			} else if (k.startsWith("tipo.")) {
				tipos.put(k.substring(5), lista(v));
			} else if (k.startsWith("versoes.")) {
				versoes.put(k.substring(8), v.length() == 0 ? 0 : Integer.parseInt(v));
			} else if (k.startsWith("od.")) {
				String resto = k.substring(3);
				int ponto = resto.lastIndexOf('.');
				if (ponto > 0 && resto.substring(ponto + 1).matches("\\d+")) {
					String pasta = resto.substring(0, ponto);
					if (!linhasOD.containsKey(pasta))
						linhasOD.put(pasta, new java.util.TreeMap<Integer, String>());
					linhasOD.get(pasta).put(Integer.valueOf(resto.substring(ponto + 1)), v);
				} else {
					pastasOD.put(resto, lista(v));
				}
			}
		}
		for (String pasta : pastasOD.keySet())
			documentosOD.put(pasta, new ArrayList<DocumentoOD>());
		for (Map.Entry<String, Map<Integer, String>> e : linhasOD.entrySet()) {
			String pasta = e.getKey();
			List<String> campos = pastasOD.get(pasta);
			if (campos == null)
				throw new IllegalStateException("repositorio: documents for undeclared folder od." + pasta);
			for (Map.Entry<Integer, String> linha : e.getValue().entrySet()) {
				String[] partes = linha.getValue().split(";", -1);
				if (partes.length < 3)
					throw new IllegalStateException("repositorio: bad line od." + pasta + "." + linha.getKey());
				LinkedHashMap<String, String> valores = new LinkedHashMap<String, String>();
				for (int i = 0; i < campos.size(); i++)
					valores.put(campos.get(i), 3 + i < partes.length ? partes[3 + i].trim() : "");
				byte[] conteudo;
				try {
					conteudo = Files.readAllBytes(new File(base, partes[2].trim()).toPath());
				} catch (IOException ex) {
					throw new IllegalStateException("repositorio: cannot read content of od." + pasta + "." + linha.getKey() + ": " + ex, ex);
				}
				documentosOD.get(pasta).add(new DocumentoOD(pasta, partes[0].trim(), partes[1].trim(), conteudo, valores));
			}
		}
	}

	private static List<String> lista(String v) {
		List<String> r = new ArrayList<String>();
		for (String s : v.split(","))
			if (s.trim().length() > 0)
				r.add(s.trim());
		return r;
	}

	private static String procura(Iterable<String> nomes, String nome) {
		if (nome == null)
			return null;
		for (String n : nomes)
			if (n.equalsIgnoreCase(nome))
				return n;
		return null;
	}

	// ---- accounts and servers

	/** True when the server is listed (ignoring case) and the account's password matches. */
	public synchronized boolean aceita(String servidor, String usuario, String senha) {
		return procura(servidores, servidor) != null && usuario != null && senha != null && senha.equals(contas.get(usuario));
	}

	public synchronized List<String> servidores() {
		return new ArrayList<String>(servidores);
	}

	// ---- item types (tipo., versoes.)

	public synchronized List<String> tipos() {
		return new ArrayList<String>(tipos.keySet());
	}

	/** The type's name as defined (looked up ignoring case), or null. */
	public synchronized String tipo(String nome) {
		return procura(tipos.keySet(), nome);
	}

	/** The type's attributes in definition order, or null for an unknown type. */
	public synchronized List<String> atributos(String tipo) {
		String t = tipo(tipo);
		return t == null ? null : new ArrayList<String>(tipos.get(t));
	}

	/** Maximum number of versions kept, 0 when the type has no version control. */
	public synchronized int versoesMaximas(String tipo) {
		String t = tipo(tipo);
		Integer n = t == null ? null : versoes.get(t);
		return n == null ? 0 : n.intValue();
	}

	// ---- stored items

	public synchronized boolean existe(String pid) {
		return pid != null && itens.containsKey(pid);
	}

	/** Snapshot of a version (0: the newest), or null if the pid or the version is unknown. */
	public synchronized Registro ler(String pid, int versao) {
		Item it = pid == null ? null : itens.get(pid);
		if (it == null || it.versoes.isEmpty())
			return null;
		Versao v = null;
		if (versao <= 0)
			v = it.versoes.get(it.versoes.size() - 1);
		else
			for (Versao x : it.versoes)
				if (x.numero == versao)
					v = x;
		if (v == null)
			return null;
		Registro r = new Registro();
		r.pid = it.pid;
		r.tipo = it.tipo;
		r.classe = it.classe;
		r.versao = v.numero;
		r.valores.putAll(v.valores);
		for (Parte pt : v.partes)
			r.partes.add(pt.copia());
		r.membros.addAll(it.membros);
		return r;
	}

	/** Snapshots of the newest version of every item, of one type (ignoring case) or of all (null). */
	public synchronized List<Registro> todos(String tipo) {
		List<Registro> r = new ArrayList<Registro>();
		for (Item it : itens.values())
			if (tipo == null || it.tipo.equalsIgnoreCase(tipo))
				r.add(ler(it.pid, 0));
		return r;
	}

	/** Stores a new item (version 1) and gives its new pid. */
	public synchronized String gravarNovo(String tipo, short classe, Map<String, Object> valores, List<Parte> partes) {
		String t = tipo(tipo);
		if (t == null)
			throw new IllegalArgumentException("unknown item type " + tipo);
		Item it = new Item();
		it.pid = String.format("A1001001A%017d", ++sequencia);
		it.tipo = t;
		it.classe = classe;
		it.versoes.add(versao(1, valores, partes));
		itens.put(it.pid, it);
		return it.pid;
	}

	/**
	 * Writes an item's values and parts: as a new version when {@code novaVersao} and the type has
	 * version control (oldest dropped past the maximum), else over version {@code versao} (0: newest).
	 * Gives the version number written, or -1 if the pid or the version is unknown.
	 */
	public synchronized int gravar(String pid, int versao, Map<String, Object> valores, List<Parte> partes, boolean novaVersao) {
		Item it = pid == null ? null : itens.get(pid);
		if (it == null)
			return -1;
		int max = versoesMaximas(it.tipo);
		if (novaVersao && max > 0) {
			int n = it.versoes.get(it.versoes.size() - 1).numero + 1;
			it.versoes.add(versao(n, valores, partes));
			while (it.versoes.size() > max)
				it.versoes.remove(0);
			return n;
		}
		for (int i = 0; i < it.versoes.size(); i++) {
			Versao v = it.versoes.get(i);
			if (versao <= 0 ? i == it.versoes.size() - 1 : v.numero == versao) {
				it.versoes.set(i, versao(v.numero, valores, partes));
				return v.numero;
			}
		}
		return -1;
	}

	private static Versao versao(int n, Map<String, Object> valores, List<Parte> partes) {
		Versao v = new Versao();
		v.numero = n;
		v.valores = new LinkedHashMap<String, Object>(valores);
		v.partes = new ArrayList<Parte>();
		if (partes != null)
			for (Parte p : partes)
				v.partes.add(p.copia());
		return v;
	}

	/** Deletes an item and takes it out of every folder; false if unknown. */
	public synchronized boolean apagar(String pid) {
		if (pid == null || itens.remove(pid) == null)
			return false;
		for (Item it : itens.values())
			it.membros.remove(pid);
		return true;
	}

	/** Adds a stored item to a stored folder; false if either is unknown or the folder is no folder. */
	public synchronized boolean adicionarMembro(String pasta, String item) {
		Item f = pasta == null ? null : itens.get(pasta);
		if (f == null || f.classe != 2 || !existe(item))
			return false;
		if (!f.membros.contains(item))
			f.membros.add(item);
		return true;
	}

	public synchronized boolean removerMembro(String pasta, String item) {
		Item f = pasta == null ? null : itens.get(pasta);
		return f != null && f.membros.remove(item);
	}

	/** Pids of the folders holding the item. */
	public synchronized List<String> pastasCom(String item) {
		List<String> r = new ArrayList<String>();
		for (Item it : itens.values())
			if (it.membros.contains(item))
				r.add(it.pid);
		return r;
	}

	// ---- archive folders (od.)

	public synchronized List<String> pastasOD() {
		return new ArrayList<String>(pastasOD.keySet());
	}

	/** The folder's name as defined (looked up ignoring case), or null. */
	public synchronized String pastaOD(String nome) {
		return procura(pastasOD.keySet(), nome);
	}

	/** The folder's fields in order, or null for an unknown folder. */
	public synchronized List<String> camposOD(String pasta) {
		String p = pastaOD(pasta);
		return p == null ? null : new ArrayList<String>(pastasOD.get(p));
	}

	/** The folder's documents in order (empty for an unknown folder). */
	public synchronized List<DocumentoOD> documentosOD(String pasta) {
		String p = pastaOD(pasta);
		return p == null ? Collections.<DocumentoOD>emptyList() : new ArrayList<DocumentoOD>(documentosOD.get(p));
	}

	/** A folder's document by id, or null. */
	public synchronized DocumentoOD documentoOD(String pasta, String docId) {
		for (DocumentoOD d : documentosOD(pasta))
			if (d.docId.equals(docId))
				return d;
		return null;
	}
}
