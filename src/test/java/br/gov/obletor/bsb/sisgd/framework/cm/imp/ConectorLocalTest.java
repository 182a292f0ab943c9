/*
 * Exercises ConectorLocal through the Conector interface and its own extra methods. It covers item
 * types and fields, writing with date conversion, searches by filled fields, by query or by PID,
 * versions, reindexing, deletion, folders, batches, annotations, image and ZIP batches, and
 * ticket-based links. One connector is opened before all tests and logged out after them, so every
 * test shares one session and store. Each test takes a fresh NR_CONTRATO from unico, so documents
 * written by other tests don't match its searches.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.obletor.bsb.sisgd.framework.cm.AbstractFactory;
import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.servico.protocolo.Ticket;
import br.gov.obletor.bsb.sisgd.util.Imagem;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConectorLocalTest {

	/**
	 * Lets falha take lambdas that throw checked exceptions, which Runnable cannot.
	 */
	interface Chamada {
		void executa() throws Exception;
	}

	private static Conector conector;
	private static ConectorLocal local;
	/**
	 * Starting point for unico, taken from the clock and scaled by 1000 so this run's numbers are
	 * unlikely to match documents stored by earlier runs.
	 */
	private static long base = System.currentTimeMillis() * 1000 + System.nanoTime() % 1000;

	@BeforeClass
	public static void conecta() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		conector = AbstractFactory.getConectorFactory(AbstractFactory.SISGD).getConector("SISGD", "icmadmin", "password",
				"icmnlsdb", "LOCAL");
		local = (ConectorLocal) conector;
	}

	@AfterClass
	public static void desconecta() {
		conector.logout();
	}

	/**
	 * Synchronized pre-increment: each call returns a value one higher than the previous one, so
	 * no value repeats within the run.
	 */
	private static synchronized String unico() {
		return String.valueOf(++base);
	}

	/**
	 * Pairs up name and value arguments; an odd trailing name is dropped by the integer division,
	 * so five arguments give two fields. Fields keep Campo's default tipo 2 and operador 0.
	 */
	private static IndicePesquisa indice(String tipo, String... nomeValor) {
		IndicePesquisa ind = new IndicePesquisa();
		ind.setNome(tipo);
		Campo[] campos = new Campo[nomeValor.length / 2];
		for (int i = 0; i < campos.length; i++) {
			campos[i] = new Campo();
			campos[i].setNome(nomeValor[2 * i]);
			campos[i].setValor(nomeValor[2 * i + 1]);
		}
		ind.setCampos(campos);
		return ind;
	}

	/**
	 * CPF_CLIENTE is "C" plus the number, so tests can check a second field tied to the same
	 * document.
	 */
	private static String grava(String nr, byte[] conteudo, String mime) throws Exception {
		return conector.gravarNovoDocumento(indice("CONTRATO", "NR_CONTRATO", nr, "CPF_CLIENTE", "C" + nr), conteudo, mime);
	}

	/**
	 * Only ConectorException is swallowed. If the call succeeds, fail throws an AssertionError
	 * that is not caught and so fails the test, and any other exception type propagates too.
	 */
	private static void falha(Chamada c) throws Exception {
		try {
			c.executa();
			fail("deveria falhar");
		} catch (ConectorException e) {
		}
	}

	/**
	 * An 8 by 6 RGB image with one red pixel; ImageIO.write returns false when it has no writer
	 * for the format, hence the assertTrue.
	 */
	private static byte[] imagem(String formato) throws Exception {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		img.setRGB(2, 3, 0xFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(img, formato, out));
		return out.toByteArray();
	}

	private static int total(IndicePesquisa ind) throws Exception {
		return conector.localizarRecursos(ind).getTotalItens();
	}

	@Test
	public void indicesCamposEVersoes() throws Exception {
		List<String> tipos = Arrays.asList(conector.listarIndices());
		assertTrue(tipos.containsAll(Arrays.asList("CONTRATO", "DOSSIE")));
		IndicePesquisa contrato = conector.recuperarIndecePesquisa("CONTRATO");
		// CONTRATO allows up to 3 versions and DOSSIE reports 0, and CONTRATO's fields come back
		// in this fixed order.
		assertEquals(3, contrato.getNumMaximoVersao());
		String nomes = "";
		for (Campo c : contrato.getCampos())
			nomes += c.getNome() + ",";
		assertEquals("NR_CONTRATO,CPF_CLIENTE,DT_GERACAO,DT_CONTRATO_EMPREENDIMENTO,", nomes);
		assertEquals(0, conector.recuperarIndecePesquisa("DOSSIE").getNumMaximoVersao());
		// recuperarIndecesPesquisa must return as many indexes as listarIndices, in the same
		// order, checked by DOSSIE's position.
		Object[] todos = conector.recuperarIndecesPesquisa().toArray();
		assertEquals(tipos.size(), todos.length);
		assertEquals("DOSSIE", ((IndicePesquisa) todos[tipos.indexOf("DOSSIE")]).getNome());
		// A blank item type name is rejected.
		falha(() -> conector.recuperarIndecePesquisa(" "));
	}

	@Test
	public void gravaDatasECampos() throws Exception {
		String nr = unico();
		byte[] conteudo = ("contrato " + nr).getBytes();
		// The dates go in as text: a yyyy-MM-dd HH:mm:ss value is read back with a trailing ".0",
		// and a dd/MM/yyyy value is read back as yyyy-MM-dd.
		String pid = conector.gravarNovoDocumento(indice("CONTRATO", "NR_CONTRATO", nr, "DT_GERACAO", "2024-01-02 03:04:05",
				"DT_CONTRATO_EMPREENDIMENTO", "31/12/2023"), conteudo, "text/plain");
		ItemRecurso item = conector.localizarRecurso(pid);
		assertEquals(nr, item.getValor("NR_CONTRATO"));
		assertEquals("2024-01-02 03:04:05.0", item.getValor("DT_GERACAO"));
		assertEquals("2023-12-31", item.getValor("DT_CONTRATO_EMPREENDIMENTO"));
		assertArrayEquals(conteudo, local.getDocumento(pid).getStream());
		// CUSTO is a different item type with its own date fields. The last day of February in a
		// leap year must convert, which checks that the dates are really parsed.
		String custo = conector.gravarNovoDocumento(indice("CUSTO", "NR_CONTRATO", nr, "DT_APURACAO_CUSTO", "01/02/2024",
				"DT_SALDO", "29/02/2024"), conteudo, "text/plain");
		item = conector.localizarRecurso(custo);
		assertEquals("2024-02-01", item.getValor("DT_APURACAO_CUSTO"));
		assertEquals("2024-02-29", item.getValor("DT_SALDO"));
	}

	@Test
	public void gravarSemIndiceOuConteudoFalhaSemGravar() throws Exception {
		final String nr = unico();
		// A null index and null content must both fail, and the count below confirms that neither
		// call stored anything for this number.
		falha(() -> conector.gravarNovoDocumento(null, new byte[1], "text/plain"));
		falha(() -> grava(nr, null, "text/plain"));
		assertEquals(0, total(indice("CONTRATO", "NR_CONTRATO", nr)));
	}

	@Test
	public void localizaPorCamposPreenchidosOuPorQuery() throws Exception {
		String nr = unico();
		String pid = grava(nr, "x".getBytes(), "text/plain");
		IndicePesquisa ind = conector.recuperarIndecePesquisa("CONTRATO");
		// Only the field filled with setValorCampo drives this search; the first write is version
		// "1" and a document is not a folder.
		ind.setValorCampo("NR_CONTRATO", nr);
		ColecaoItemRecurso r = conector.localizarRecursos(ind);
		assertEquals(1, r.getTotalItens());
		ItemRecurso item = r.getItemRecurso(0);
		assertEquals(pid, item.getPID());
		assertEquals("1", item.getNumeroVersao());
		assertEquals("CONTRATO", item.getNomeItemType());
		assertEquals("C" + nr, item.getValor("CPF_CLIENTE"));
		assertFalse(item.isPasta());
		// An explicit query in the CM's path syntax, here matching on CPF_CLIENTE, must find the
		// same document.
		ind.setQueryPesquisa("/CONTRATO[@CPF_CLIENTE=\"C" + nr + "\"]");
		assertEquals(pid, conector.localizarRecursos(ind).getItemRecurso(0).getPID());
	}

	@Test
	public void tiposDeCampoEAspasNaConsulta() throws Exception {
		String nr = unico();
		// The value holds a double quote and a space, so the search works only if the quote
		// survives quoting. NR_CONTRATO is tried with tipo 1 (unquoted) through 4. CPF_CLIENTE
		// falls back to 2 when NR uses 1, because it is not numeric and must be quoted. DT_GERACAO
		// is left empty to show that blank fields are left out of the search.
		String cpf = "a\"b " + nr;
		String pid = conector.gravarNovoDocumento(indice("CONTRATO", "NR_CONTRATO", nr, "CPF_CLIENTE", cpf), new byte[1], "text/plain");
		for (int tipo = 1; tipo <= 4; tipo++) {
			IndicePesquisa ind = indice("CONTRATO", "DT_GERACAO", "", "NR_CONTRATO", nr, "CPF_CLIENTE", cpf);
			ind.getCampos()[1].setTipo(tipo);
			ind.getCampos()[2].setTipo(tipo == 1 ? 2 : tipo);
			ColecaoItemRecurso r = conector.localizarRecursos(ind);
			assertEquals("tipo " + tipo, 1, r.getTotalItens());
			assertEquals(pid, r.getItemRecurso(0).getPID());
		}
	}

	@Test
	public void consultaSemCampoPreenchidoOuNumeroInvalidoFalha() throws Exception {
		// Three failing cases: no fields at all, only blank or empty values, and a non-numeric
		// value under tipo 1.
		final IndicePesquisa vazio = indice("CONTRATO");
		final IndicePesquisa brancos = indice("CONTRATO", "NR_CONTRATO", " ", "CPF_CLIENTE", "");
		final IndicePesquisa numero = indice("CONTRATO", "NR_CONTRATO", "12a");
		numero.getCampos()[0].setTipo(1);
		falha(() -> conector.localizarRecursos(vazio));
		falha(() -> conector.localizarRecursos(brancos));
		falha(() -> conector.localizarRecursos(numero));
	}

	@Test
	public void localizaRecursoPorPid() throws Exception {
		String nr = unico();
		String pid = grava(nr, "y".getBytes(), "text/plain");
		ItemRecurso item = conector.localizarRecurso(pid);
		assertEquals(pid, item.getPID());
		// A CONTRATO item carries its four fields in declared order, so index 0 is NR_CONTRATO and
		// index 1 is CPF_CLIENTE.
		assertEquals(4, item.getCampos().length);
		assertEquals(nr, item.getValor(0));
		assertEquals("C" + nr, item.getValor(1));
		// A blank PID is rejected.
		falha(() -> conector.localizarRecurso(" "));
	}

	@Test
	public void novaVersaoELocalizarVersao() throws Exception {
		String pid = grava(unico(), "v1".getBytes(), "text/plain");
		// The new version becomes current: localizarRecurso reports "2" and getDocumento returns
		// the v2 bytes, while version 1 can still be fetched by number.
		conector.gravarNovaVersaoDocumento(pid, "v2".getBytes(), "text/plain");
		assertEquals("1", conector.localizarVersaoRecurso(pid, "1").getNumeroVersao());
		assertEquals("2", conector.localizarVersaoRecurso(pid, "2").getNumeroVersao());
		assertEquals("2", conector.localizarRecurso(pid).getNumeroVersao());
		assertArrayEquals("v2".getBytes(), local.getDocumento(pid).getStream());
	}

	@Test
	public void reindexaNoMesmoTipoEMoveParaOutro() throws Exception {
		String nr = unico();
		final String pid = grava(nr, "r".getBytes(), "text/plain");
		String novo = unico();
		// Reindexing within the same type keeps the PID and updates the field.
		conector.reindexarDocumento(pid, indice("CONTRATO", "NR_CONTRATO", novo));
		assertEquals(novo, conector.localizarRecurso(pid).getValor("NR_CONTRATO"));
		// Reindexing into another type returns a new PID, and the old one no longer resolves.
		// CPF_CLIENTE is carried over although it was not given, the content moves with the item,
		// and reindexing with a null index fails.
		final String movido = conector.reindexarDocumento(pid, indice("DOSSIE", "NOME_CLIENTE", "Nome " + nr));
		assertNotNull(movido);
		assertFalse(pid.equals(movido));
		ItemRecurso item = conector.localizarRecurso(movido);
		assertEquals("DOSSIE", item.getNomeItemType());
		assertEquals("C" + nr, item.getValor("CPF_CLIENTE"));
		assertEquals("Nome " + nr, item.getValor("NOME_CLIENTE"));
		assertArrayEquals("r".getBytes(), local.getDocumento(movido).getStream());
		falha(() -> conector.localizarRecurso(pid));
		falha(() -> conector.reindexarDocumento(movido, null));
	}

	@Test
	public void apagaDocumento() throws Exception {
		final String pid = grava(unico(), "z".getBytes(), "text/plain");
		// Once deleted, the PID can't be found and a second delete fails.
		conector.apagarDocumento(pid);
		falha(() -> conector.localizarRecurso(pid));
		falha(() -> conector.apagarDocumento(pid));
	}

	@Test
	public void tipoMime() throws Exception {
		String pid = grava(unico(), "%PDF".getBytes(), "application/pdf");
		// getMineType returns the MIME type given at write time.
		assertEquals("application/pdf", conector.getMineType(pid));
	}

	@Test
	public void prefetchComContaDoServidorLan() throws Exception {
		final String pid = grava(unico(), "p".getBytes(), "text/plain");
		// As the test name says, prefetch works for a LAN server with an account; "localhost" is
		// expected to have one in the loaded properties and "semconta" none, so the second
		// prefetch fails.
		local.setCMServerName("icmnlsdb");
		local.setLanServerName("localhost");
		local.prefetch(pid);
		local.setLanServerName("semconta");
		falha(() -> local.prefetch(pid));
	}

	@Test
	public void pastas() throws Exception {
		String nr = unico();
		// Full folder cycle. A document added to the folder is its only content, and the
		// document's related folders return that folder with isPasta true and its field values.
		// After removal both lists are empty.
		String pasta = conector.criaPasta(indice("DOSSIE", "CPF_CLIENTE", nr, "NOME_CLIENTE", "Pasta " + nr));
		String doc = grava(nr, "d".getBytes(), "text/plain");
		conector.adicionaEmPasta(doc, pasta);
		ColecaoItemRecurso conteudo = conector.recuperarConteudoPasta(pasta);
		assertEquals(1, conteudo.getTotalItens());
		assertEquals(doc, conteudo.getItemRecurso(0).getPID());
		ColecaoItemRecurso pastas = conector.retornaPastasRelacionadosComDocumento(doc);
		assertEquals(1, pastas.getTotalItens());
		ItemRecurso p = pastas.getItemRecurso(0);
		assertEquals(pasta, p.getPID());
		assertTrue(p.isPasta());
		assertEquals("Pasta " + nr, p.getValor("NOME_CLIENTE"));
		conector.removeDePasta(doc, pasta);
		assertEquals(0, conector.recuperarConteudoPasta(pasta).getTotalItens());
		assertEquals(0, conector.retornaPastasRelacionadosComDocumento(doc).getTotalItens());
	}

	@Test
	public void listaServidores() throws Exception {
		// The configured CM server must be among the listed servers.
		assertTrue(Arrays.asList(conector.listaServidores()).contains("icmnlsdb"));
	}

	@Test
	public void lotesDescrevemOsItens() throws Exception {
		// Four NR_CONTRATO entries, one blank and one null: the batch item keeps only the two
		// filled values, so field 1 is "2", with the item type named and an empty PID.
		IndicePesquisa ind = indice("CONTRATO", "NR_CONTRATO", "1", "NR_CONTRATO", " ", "NR_CONTRATO", null, "NR_CONTRATO", "2");
		ItemRecurso lote = conector.localizarLotesRecursos(ind);
		assertEquals(2, lote.getCampos().length);
		assertEquals("2", lote.getValor(1));
		assertEquals("CONTRATO", lote.getNomeItemType());
		assertEquals("", lote.getPID());
		HashMap<String, String[]> mapa = new HashMap<String, String[]>();
		mapa.put("a.txt", new String[] { "CONTRATO", "PID1" });
		// The ZIP batch item is of type LoteArquivoZIPCM, and each file name maps to "item
		// type=PID".
		ItemRecurso zip = conector.localizarLotesRecursosZIP(mapa);
		assertEquals("LoteArquivoZIPCM", zip.getNomeItemType());
		assertEquals("CONTRATO=PID1", zip.getValor("a.txt"));
	}

	@Test
	public void lotesVaziosGrandesOuParesErradosFalham() throws Exception {
		// 51 entries is more than the test expects a batch to accept, for both field batches and
		// ZIP maps. Empty batches and a map entry that lacks the item type must fail as well.
		Campo[] muitos = new Campo[51];
		final HashMap<String, String[]> mapa = new HashMap<String, String[]>();
		for (int i = 0; i < muitos.length; i++) {
			muitos[i] = indice("X", "NR_CONTRATO", "" + i).getCampos()[0];
			mapa.put(i + ".txt", new String[] { "CONTRATO", "P" + i });
		}
		final IndicePesquisa grande = indice("CONTRATO");
		grande.setCampos(muitos);
		falha(() -> conector.localizarLotesRecursos(indice("CONTRATO")));
		falha(() -> conector.localizarLotesRecursos(grande));
		falha(() -> conector.localizarLotesRecursosZIP(new HashMap<String, String[]>()));
		falha(() -> conector.localizarLotesRecursosZIP(mapa));
		final HashMap<String, String[]> errado = new HashMap<String, String[]>();
		errado.put("a.txt", new String[] { "PID1" });
		falha(() -> conector.localizarLotesRecursosZIP(errado));
	}

	@Test
	public void documentoComConteudoTipoEAnotacao() throws Exception {
		String pid = grava(unico(), "conteudo".getBytes(), "text/plain");
		Documento d = local.getDocumento(pid);
		assertArrayEquals("conteudo".getBytes(), d.getStream());
		assertEquals("text/plain", d.getTipoDocumento());
		assertNull(d.getStreamAnotacao());
		local.gravaAnotacao(pid, "nota".getBytes());
		assertArrayEquals("nota".getBytes(), local.getDocumento(pid).getStreamAnotacao());
	}

	@Test
	public void loteDeImagensConverteTiffEmJpeg() throws Exception {
		String a = unico(), b = unico(), c = unico();
		grava(a, imagem("tiff"), "image/tiff");
		byte[] jpeg = imagem("jpeg");
		grava(b, jpeg, "image/jpeg");
		grava(c, "%PDF".getBytes(), "application/pdf");
		// The batch follows the field order. The TIFF comes back as a JPEG, starting with the FF
		// D8 marker and keeping width 8, while the JPEG is returned byte for byte; a batch holding
		// a PDF fails.
		List imagens = local.getLoteDocumento(indice("CONTRATO", "NR_CONTRATO", a, "NR_CONTRATO", b));
		assertEquals(2, imagens.size());
		byte[] convertida = (byte[]) ((Imagem) imagens.get(0)).getImg();
		assertEquals((byte) 0xFF, convertida[0]);
		assertEquals((byte) 0xD8, convertida[1]);
		assertEquals(8, ImageIO.read(new ByteArrayInputStream(convertida)).getWidth());
		assertArrayEquals(jpeg, (byte[]) ((Imagem) imagens.get(1)).getImg());
		falha(() -> local.getLoteDocumento(indice("CONTRATO", "NR_CONTRATO", c)));
	}

	@Test
	public void loteZipDosDocumentosNomeados() throws Exception {
		HashMap<String, String[]> mapa = new HashMap<String, String[]>();
		// Each ZIP entry is named by its map key and holds the content written for that PID.
		mapa.put("um.txt", new String[] { "CONTRATO", grava(unico(), "um".getBytes(), "text/plain") });
		mapa.put("dois.txt", new String[] { "CONTRATO", grava(unico(), "dois".getBytes(), "text/plain") });
		Documento zip = local.getLoteDocumento(mapa);
		assertEquals("application/zip", zip.getTipoDocumento());
		Map<String, String> lidos = new HashMap<String, String>();
		ZipInputStream in = new ZipInputStream(zip.getInputStream());
		byte[] buf = new byte[64];
		// Reads each entry to its end through a small buffer before moving to the next one.
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			lidos.put(e.getName(), out.toString());
		}
		assertEquals(2, lidos.size());
		assertEquals("um", lidos.get("um.txt"));
		assertEquals("dois", lidos.get("dois.txt"));
	}

	@Test
	public void anotacaoGravaSubstituiEApaga() throws Exception {
		String pid = grava(unico(), "a".getBytes(), "text/plain");
		// A second annotation replaces the first, and the annotation survives a new content
		// version. After apagarAnotacao it reads back as null, while the content is unchanged.
		local.gravaAnotacao(pid, "primeira".getBytes());
		local.gravaAnotacao(pid, "segunda".getBytes());
		assertArrayEquals("segunda".getBytes(), local.retornaAnotacao(pid));
		conector.gravarNovaVersaoDocumento(pid, "b".getBytes(), "text/plain");
		assertArrayEquals("segunda".getBytes(), local.retornaAnotacao(pid));
		local.apagarAnotacao(pid);
		assertNull(local.retornaAnotacao(pid));
		assertArrayEquals("b".getBytes(), local.getDocumento(pid).getStream());
	}

	@Test
	public void linksPorTicket() throws Exception {
		// Builds a ticket for two stored TIFFs and checks the link helpers, each of which appends
		// one parameter to the front link. concatenaImagens adds &ci= with the back link's pi
		// value, the text between &pi= and &ip=. anotaEmImagem encodes the text as a form value,
		// so a space becomes +, & becomes %26 and = becomes %3D.
		Ticket t = new Ticket("chave");
		t.setServidorCM("icmnlsdb");
		t.setHora(new Date());
		t.setIndice("CONTRATO");
		t.setIpCliente("10.204.6.1");
		t.setUsuarioFinal("u000001");
		t.setSistema("SISGD");
		t.setPid(grava(unico(), imagem("tiff"), "image/tiff"));
		String frente = t.getLinkImagem("10.204.6.1", "SISGD");
		t.setPid(grava(unico(), imagem("tiff"), "image/tiff"));
		String verso = t.getLinkImagem("10.204.6.1", "SISGD");
		String pi = verso.substring(verso.indexOf("&pi=") + 4, verso.indexOf("&ip="));
		assertEquals(frente + "&ci=" + pi, conector.concatenaImagens(frente, verso));
		assertEquals(frente + "&ma=MARCA", conector.anexaMarcaDagua(frente, "MARCA"));
		assertEquals(frente + "&tx=texto", conector.anotaEmImagem(frente, "texto"));
		assertEquals(frente + "&tx=dia+5+%26+hora%3D10", conector.anotaEmImagem(frente, "dia 5 & hora=10"));
		assertEquals(frente + "&cv=application/pdf", conector.converteArquivo(frente, "application/pdf"));
	}
}
