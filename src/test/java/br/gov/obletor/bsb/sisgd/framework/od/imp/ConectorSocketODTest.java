/*
 * Runs one search-and-document scenario through the REMOTO connectors of OD and ODWEK, both opened
 * once against a ServicoSISGD started for the class. The scenario lists indexes, searches by
 * CONTA, looks up the first hit, reads its type and checks the link parameters. The tests then
 * show how the two connectors differ: OD returns null for the server list, for lookup by PID alone
 * and for batches, while ODWEK builds batch descriptors. Both connectors refuse the CM write,
 * version and folder operations with the same message. Server errors reach the client with a
 * common prefix.
 */
package br.gov.obletor.bsb.sisgd.framework.od.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.odwek.imp.ConectorFactoryODWEK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.servico.ServicoSISGD;

/** Os conectores REMOTO do OD e do ODWEK, contra o servico SISGD em processo. */
public class ConectorSocketODTest {

	/**
	 * Compared exactly, so any change to its wording or accents breaks chamadasIndisponiveis.
	 */
	private static final String INDISPONIVEL = "Esta funcionalidade não esta disponivel para este serviço";

	private static ServicoSISGD servico;
	private static Conector od;
	private static Conector odwek;

	/**
	 * Takes the connector as an argument so the same array of calls runs against both connectors.
	 */
	private interface Chamada {
		void executa(Conector c) throws Exception;
	}

	@BeforeClass
	public static void inicia() throws Exception {
		servico = new ServicoSISGD(0);
		int porta = servico.iniciar();
		// Both connectors talk to the same service on the same port.
		od = new ConectorFactoryOD().getConector("SISGD", "localhost", porta, "icmadmin", "password", "icmnlsdb", "REMOTO");
		odwek = new ConectorFactoryODWEK().getConector("SISGD", "localhost", porta, "icmadmin", "password", "icmnlsdb", "REMOTO");
	}

	@AfterClass
	public static void para() throws Exception {
		servico.parar();
	}

	private static IndicePesquisa extratos(Conector c, String conta) throws ConectorException {
		// Starts from the server's definition and blanks every value, so only CONTA filters.
		IndicePesquisa indice = c.recuperarIndecePesquisa("EXTRATOS");
		for (Campo campo : indice.getCampos())
			campo.setValor("");
		indice.setValorCampo("CONTA", conta);
		return indice;
	}

	private static void pesquisaEDocumento(Conector c) throws Exception {
		assertArrayEquals(new String[] { "EXTRATOS" }, c.listarIndices());
		assertTrue(c.isConnected());
		IndicePesquisa indice = (IndicePesquisa) c.recuperarIndecesPesquisa().iterator().next();
		assertEquals("EXTRATOS", indice.getNome());
		assertEquals("CONTA", indice.getCampos()[0].getNome());
		assertEquals("DATA_EXTRATO", indice.getCampos()[1].getNome());

		ColecaoItemRecurso itens = c.localizarRecursos(extratos(c, "00067890"));
		List<String> contas = new ArrayList<String>();
		for (int i = 0; i < itens.getTotalItens(); i++)
			contas.add(itens.getItemRecurso(i).getValor("CONTA"));
		// The hit list must be non-empty and hold 00067890 but not 00012345; the full list is the
		// failure message.
		assertTrue(contas.toString(), contas.size() > 0 && !contas.contains("00012345") && contas.contains("00067890"));
		// The first hit's PID feeds the lookup by PID and index.
		String pid = itens.getItemRecurso(0).getPID();
		ItemRecurso item = c.localizarRecurso(pid, "EXTRATOS");
		assertEquals(pid, item.getPID());
		assertEquals("00067890", item.getValor("CONTA"));
		assertEquals("image/jpeg", c.getMineType(pid, "EXTRATOS"));

		// Unlike the CM test's link, this one has no si parameter; each operation still appends
		// exactly one parameter.
		String link = "http://lan/sisgd/ServletSISGD?sv=AA&pi=B1C2&ip=DD";
		assertEquals(link + "&ma=marca", c.anexaMarcaDagua(link, "marca"));
		assertEquals(link + "&ci=B1C2", c.concatenaImagens(link, link));
		assertEquals(link + "&tx=nota", c.anotaEmImagem(link, "nota"));
		assertEquals(link + "&cv=application/pdf", c.converteArquivo(link, "application/pdf"));
	}

	@Test
	public void onDemand() throws Exception {
		pesquisaEDocumento(od);
		// o conector OD local nao lista servidores, nao localiza so pelo PID nem monta lotes
		assertNull(od.listaServidores());
		// These calls give back null instead of throwing.
		assertNull(od.localizarRecurso("DOC0001"));
		assertNull(od.localizarLotesRecursos(extratos(od, "00012345")));
		assertNull(od.localizarLotesRecursosZIP(new HashMap<String, String[]>()));
	}

	@Test
	public void odwek() throws Exception {
		pesquisaEDocumento(odwek);
		// The descriptor keeps only the filled CONTA field.
		ItemRecurso lote = odwek.localizarLotesRecursos(extratos(odwek, "00012345"));
		assertEquals("EXTRATOS", lote.getNomeItemType());
		assertEquals(1, lote.getCampos().length);
		assertEquals("00012345", lote.getValor("CONTA"));
		HashMap<String, String[]> arquivos = new HashMap<String, String[]>();
		arquivos.put("extrato.tif", new String[] { "EXTRATOS", "DOC0001" });
		ItemRecurso zip = odwek.localizarLotesRecursosZIP(arquivos);
		assertEquals("LoteArquivoZIPOD", zip.getNomeItemType());
		assertEquals("EXTRATOS=DOC0001", zip.getValor("extrato.tif"));
	}

	@Test
	public void chamadasIndisponiveis() throws Exception {
		// Taken once from od and shared by every call for both connectors.
		final IndicePesquisa indice = extratos(od, "00012345");
		Chamada[] chamadas = {
				c -> c.gravarNovoDocumento(indice, new byte[] { 1 }, "image/tiff"),
				c -> c.gravarNovaVersaoDocumento("DOC0001", new byte[] { 1 }, "image/tiff"),
				c -> c.localizarVersaoRecurso("DOC0001", "1"),
				c -> c.reindexarDocumento("DOC0001", indice),
				c -> c.apagarDocumento("DOC0001"),
				c -> c.prefetch("DOC0001"),
				c -> c.getMineType("DOC0001"),
				c -> c.criaPasta(indice),
				c -> c.adicionaEmPasta("DOC0001", "P1"),
				c -> c.removeDePasta("DOC0001", "P1"),
				c -> c.recuperarConteudoPasta("P1"),
				c -> c.retornaPastasRelacionadosComDocumento("DOC0001") };
		// Twelve calls run on each of the two connectors; the failure message names the connector
		// class and the call's index.
		for (Conector c : new Conector[] { od, odwek }) {
			for (int i = 0; i < chamadas.length; i++) {
				try {
					chamadas[i].executa(c);
					fail(c.getClass().getSimpleName() + ": chamada " + i + " disponivel");
				} catch (ConectorException e) {
					// Each refusal must carry exactly the shared message.
					assertEquals(INDISPONIVEL, e.getMessage());
				}
			}
		}
	}

	@Test
	public void errosDoServidorChegamAoCliente() throws Exception {
		try {
			od.localizarRecurso("DOC9999", "EXTRATOS");
			fail("OD localizou documento inexistente");
		} catch (ConectorException e) {
			// Only the start of the message is fixed; the rest may name the operation or the
			// cause.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro na tentativa de executar"));
		}
		try {
			odwek.recuperarIndecePesquisa("NAO_EXISTE");
			fail("ODWEK abriu pasta inexistente");
		} catch (ConectorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro na tentativa de executar"));
		}
	}
}
