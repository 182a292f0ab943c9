/*
 * Runs the CM content operations through the REMOTO connector against a ServicoSISGD started in
 * the same JVM. Class setup starts the service once and opens one shared connector, cm, which
 * every test uses; class teardown stops the service. Helpers build search indexes from the
 * server's own index definition with all fields blanked, store CONTRATO documents, and draw
 * contract numbers from a counter seeded with nanoTime. This lets tests that share the service
 * each find only their own documents. The tests cover listing, storing by bytes or by file path,
 * versions, reindexing, deletion, folders, batches, link parameters and error messages.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.servico.ServicoSISGD;

/** As operacoes do CM pelo conector REMOTO, contra o servico SISGD em processo. */
public class ConectorSocketTest {

	/**
	 * Started once for the whole class, so every document stored by any test stays on this service
	 * until para stops it.
	 */
	private static ServicoSISGD servico;
	/**
	 * Port reported by iniciar, kept so tests can open extra connections to the same service.
	 */
	private static int porta;
	/**
	 * Shared by all tests; servicoForaDoAr reassigns it in its finally block.
	 */
	private static Conector cm;
	/**
	 * Seeded from nanoTime so contract numbers differ between runs; unico advances it by one per
	 * call.
	 */
	private static long seq = System.nanoTime();

	@BeforeClass
	public static void inicia() throws Exception {
		servico = new ServicoSISGD(0);
		porta = servico.iniciar();
		cm = remoto(porta, "password");
	}

	@AfterClass
	public static void para() throws Exception {
		servico.parar();
	}

	private static Conector remoto(int porta, String senha) throws ConectorException {
		// A wrong password makes this throw ConectorException, as senhaErradaNaoConecta expects.
		return new ConectorFactorySISGD().getConector("SISGD", "localhost", porta, "icmadmin", senha, "icmnlsdb", "REMOTO");
	}

	/** Indice do tipo com todos os campos vazios, menos os dados em pares nome, valor. */
	private static IndicePesquisa indice(String tipo, String... nomesValores) throws ConectorException {
		// Starting from the server's definition keeps field names and order as the server has
		// them; blanking every value makes only the given pairs filter.
		IndicePesquisa indice = cm.recuperarIndecePesquisa(tipo);
		for (Campo campo : indice.getCampos())
			campo.setValor("");
		// Reads names and values two at a time, so an odd count throws on the last name. For
		// example, indice("CONTRATO", "NR_CONTRATO", "S5") fills one field and leaves the rest
		// empty.
		for (int i = 0; i < nomesValores.length; i += 2)
			indice.setValorCampo(nomesValores[i], nomesValores[i + 1]);
		return indice;
	}

	private static IndicePesquisa indiceContrato(String nr) throws ConectorException {
		// Only NR_CONTRATO varies; the CPF and the two dates are the same for every contract
		// stored by these tests.
		return indice("CONTRATO", "NR_CONTRATO", nr, "CPF_CLIENTE", "123", "DT_GERACAO", "2024-03-15 10:20:30",
				"DT_CONTRATO_EMPREENDIMENTO", "15/03/2024");
	}

	private static String contrato(String nr) throws ConectorException {
		// The content is the contract number's bytes, so each stored document differs; the
		// returned value is the new PID.
		return cm.gravarNovoDocumento(indiceContrato(nr), nr.getBytes(), "text/plain");
	}

	private static String unico() {
		// With seq at 1000 this returns "S1000" and leaves seq at 1001.
		return "S" + (seq++);
	}

	/**
	 * Keeps the collection's order, so a single hit prints as "[pid]" in the assertions below.
	 */
	private static List<String> pids(ColecaoItemRecurso itens) {
		List<String> pids = new ArrayList<String>();
		for (int i = 0; i < itens.getTotalItens(); i++)
			pids.add(itens.getItemRecurso(i).getPID());
		return pids;
	}

	@Test
	public void listaIndicesEServidores() throws Exception {
		List<String> indices = Arrays.asList(cm.listarIndices());
		// The message passed to assertTrue is the full list, so a failure shows which indexes came
		// back.
		assertTrue(indices.toString(), indices.contains("CONTRATO") && indices.contains("DOSSIE"));
		assertArrayEquals(new String[] { "icmnlsdb" }, cm.listaServidores());
		assertTrue(cm.isConnected());
		IndicePesquisa dossie = cm.recuperarIndecePesquisa("DOSSIE");
		assertEquals("DOSSIE", dossie.getNome());
		assertEquals("NOME_CLIENTE", dossie.getCampos()[1].getNome());
		List<String> nomes = new ArrayList<String>();
		for (Object i : cm.recuperarIndecesPesquisa())
			nomes.add(((IndicePesquisa) i).getNome());
		// recuperarIndecesPesquisa must yield the same names, in the same order, as listarIndices.
		assertEquals(indices, nomes);
	}

	@Test
	public void gravaPorBytesEPorArquivoELocaliza() throws Exception {
		String nr = unico();
		String pid = contrato(nr);
		ItemRecurso item = cm.localizarRecurso(pid);
		assertEquals(pid, item.getPID());
		assertEquals(nr, item.getValor("NR_CONTRATO"));
		assertEquals("CONTRATO", item.getNomeItemType());
		// The type given at storage is what getMineType returns.
		assertEquals("text/plain", cm.getMineType(pid));

		File arquivo = File.createTempFile("contrato", ".pdf");
		arquivo.deleteOnExit();
		Files.write(arquivo.toPath(), ("conteudo " + nr).getBytes());
		String nrArquivo = unico();
		// Only ConectorSocket has the overload that takes a file path, hence the cast.
		String pidArquivo = ((ConectorSocket) cm).gravarNovoDocumento(
				indiceContrato(nrArquivo), arquivo.getPath(), "application/pdf");
		assertNotEquals(pid, pidArquivo);
		assertEquals("application/pdf", cm.getMineType(pidArquivo));
		// A LOCAL connector reads the stored bytes directly, which shows that the remote call sent
		// the file's content and not its path.
		ConectorLocal local = (ConectorLocal) new ConectorFactorySISGD().getConector("SISGD", "icmadmin", "password", "icmnlsdb", "LOCAL");
		assertArrayEquals(("conteudo " + nr).getBytes(), local.getDocumento(pidArquivo).getStream());

		// The number is unique to this test, so the search must return exactly the document stored
		// from the file.
		ColecaoItemRecurso achados = cm.localizarRecursos(indice("CONTRATO", "NR_CONTRATO", nrArquivo));
		assertEquals("[" + pidArquivo + "]", pids(achados).toString());
		assertEquals(nrArquivo, achados.getItemRecurso(0).getValor("NR_CONTRATO"));
	}

	@Test
	public void novaVersaoELocalizaVersao() throws Exception {
		String pid = contrato(unico());
		// The new version carries a different type, and getMineType then reports it for the same
		// PID.
		cm.gravarNovaVersaoDocumento(pid, "versao 2".getBytes(), "application/pdf");
		assertEquals("application/pdf", cm.getMineType(pid));
		// Both the first and the second version stay reachable by number after the new version is
		// stored.
		assertEquals("1", cm.localizarVersaoRecurso(pid, "1").getNumeroVersao());
		assertEquals("2", cm.localizarVersaoRecurso(pid, "2").getNumeroVersao());
	}

	@Test
	public void reindexaPrefetchEApaga() throws Exception {
		String pid = contrato(unico());
		String nr = unico();
		// Reindexing with a fresh number replaces NR_CONTRATO, and the next lookup shows the new
		// value.
		cm.reindexarDocumento(pid, indice("CONTRATO", "NR_CONTRATO", nr));
		assertEquals(nr, cm.localizarRecurso(pid).getValor("NR_CONTRATO"));
		// Prefetch is checked only for completing without an exception before the delete.
		cm.prefetch(pid);
		cm.apagarDocumento(pid);
		try {
			cm.localizarRecurso(pid);
			fail("documento apagado ainda localizado");
		} catch (ConectorException e) {
			// The message must name the operation that failed.
			assertTrue(e.getMessage(), e.getMessage().contains("localizarRecurso()"));
		}
	}

	@Test
	public void pastas() throws Exception {
		String pid = contrato(unico());
		// A unique NOME_CLIENTE keeps this DOSSIE folder apart from folders made by earlier runs.
		String pasta = cm.criaPasta(indice("DOSSIE", "CPF_CLIENTE", "123", "NOME_CLIENTE", unico()));
		assertTrue(cm.localizarRecurso(pasta).isPasta());
		cm.adicionaEmPasta(pid, pasta);
		// The link is visible from both sides: the folder lists the document, and the document
		// lists the folder.
		assertEquals("[" + pid + "]", pids(cm.recuperarConteudoPasta(pasta)).toString());
		assertEquals("[" + pasta + "]", pids(cm.retornaPastasRelacionadosComDocumento(pid)).toString());
		// Removal has to empty both directions checked below.
		cm.removeDePasta(pid, pasta);
		assertEquals(0, cm.recuperarConteudoPasta(pasta).getTotalItens());
		assertEquals(0, cm.retornaPastasRelacionadosComDocumento(pid).getTotalItens());
	}

	@Test
	public void lotes() throws Exception {
		String nr = unico();
		String pid = contrato(nr);
		// The batch descriptor keeps only the filled field, so it holds one Campo even though the
		// index has four.
		ItemRecurso item = cm.localizarLotesRecursos(indice("CONTRATO", "NR_CONTRATO", nr));
		assertEquals("CONTRATO", item.getNomeItemType());
		assertEquals(1, item.getCampos().length);
		assertEquals(nr, item.getValor("NR_CONTRATO"));

		HashMap<String, String[]> arquivos = new HashMap<String, String[]>();
		arquivos.put("contrato.txt", new String[] { "CONTRATO", pid });
		// Each map entry is a file name pointing to an index and a PID; the result stores
		// "index=PID" under that file name.
		ItemRecurso zip = cm.localizarLotesRecursosZIP(arquivos);
		assertEquals("LoteArquivoZIPCM", zip.getNomeItemType());
		assertEquals("CONTRATO=" + pid, zip.getValor("contrato.txt"));
	}

	@Test
	public void links() throws Exception {
		// Each operation appends one parameter to the link; concatenaImagens appends ci with the
		// pi value of the second link, B1C2.
		String link = "http://lan/sisgd/ServletSISGD?sv=AA&pi=B1C2&ip=DD&si=SISGD";
		assertEquals(link + "&ma=marca", cm.anexaMarcaDagua(link, "marca"));
		assertEquals(link + "&ci=B1C2", cm.concatenaImagens(link, link));
		assertEquals(link + "&tx=nota", cm.anotaEmImagem(link, "nota"));
		assertEquals(link + "&cv=application/pdf", cm.converteArquivo(link, "application/pdf"));
	}

	@Test
	public void senhaErradaNaoConecta() throws Exception {
		try {
			remoto(porta, "errada");
			fail("conectou com senha errada");
		} catch (ConectorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro de conexão"));
		}
	}

	@Test
	public void servicoForaDoAr() throws Exception {
		// Binding port 0 and closing the socket yields a port with nothing listening, so
		// connecting to it has to fail.
		ServerSocket livre = new ServerSocket(0);
		int fechada = livre.getLocalPort();
		livre.close();
		try {
			remoto(fechada, "password");
			fail("conectou sem servico");
		} catch (ConectorException e) {
			// The error message must name the port that was tried.
			assertTrue(e.getMessage(), e.getMessage().contains("porta " + fechada));
		} finally {
			// Replaces the shared connector with a fresh one on the live port before the next
			// test.
			cm = remoto(porta, "password");
		}
	}

	@Test
	public void errosDoConectorChegamAoCliente() throws Exception {
		try {
			((ConectorSocket) cm).gravarNovoDocumento(indiceContrato(unico()), "/nao/existe.pdf", "application/pdf");
			fail("gravou arquivo inexistente");
		} catch (ConectorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("/nao/existe.pdf"));
		}
		try {
			// The cast picks the byte-array overload; null content is rejected with the size
			// message.
			cm.gravarNovoDocumento(indiceContrato(unico()), (byte[]) null, "text/plain");
			fail("gravou documento sem conteudo");
		} catch (ConectorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Arquivo com tamanho 0 ou nulo"));
		}
		try {
			cm.localizarRecurso("A1001001A99999999999999999");
			fail("localizou PID inexistente");
		} catch (ConectorException e) {
			// The message for an unknown PID begins with a prefix before the operation name, and
			// the whole start is compared.
			assertTrue(e.getMessage(), e.getMessage().startsWith("1.701Erro na tentativa de executar localizarRecurso()"));
		}
		try {
			// The lookup by PID and index is refused by the remote CM with the fixed
			// unavailability message.
			cm.localizarRecurso("A1001001A00000000000000001", "CONTRATO");
			fail("localizarRecurso(pid, indice) disponivel no CM remoto");
		} catch (ConectorException e) {
			assertEquals("Esta funcionalidade não esta disponivel para este serviço", e.getMessage());
		}
	}
}
