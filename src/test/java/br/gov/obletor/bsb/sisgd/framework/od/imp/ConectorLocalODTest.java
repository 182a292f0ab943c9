/*
 * Tests the OnDemand local connector obtained through AbstractFactory.ONDEMAND against the
 * EXTRATOS index, which has the documents DOC0001, DOC0002 and DOC0003. Before each test, the
 * CONECTOR properties are loaded and a new login is made; after each test, logout runs. The tests
 * check that filled fields are combined with AND, that blank or null values are ignored, and that
 * values are trimmed. They also check items, types and document bytes, and that bad input fails
 * with ConectorException. The static extratos and falha helpers are public to the package and
 * class, and the ODWEK test imports falha.
 */
package br.gov.obletor.bsb.sisgd.framework.od.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import br.gov.obletor.bsb.sisgd.framework.cm.AbstractFactory;
import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.Documento;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConectorLocalODTest {

	private ConectorLocalOD od;

	@Before
	public void conecta() throws Exception {
		// Loaded before every connection, ahead of the factory call.
		SystemProperties.loadProperties("CONECTOR");
		od = (ConectorLocalOD) AbstractFactory.getConectorFactory(AbstractFactory.ONDEMAND)
				.getConector("SISGD", "icmadmin", "password", "icmnlsdb", "LOCAL");
	}

	@After
	public void desconecta() {
		od.logout();
	}

	/** Indice EXTRATOS com os campos dados em pares nome, valor. */
	static IndicePesquisa extratos(String... nomesValores) {
		// Integer division drops an unpaired trailing name: three arguments give one Campo.
		Campo[] campos = new Campo[nomesValores.length / 2];
		for (int i = 0; i < campos.length; i++) {
			campos[i] = new Campo();
			campos[i].setNome(nomesValores[2 * i]);
			campos[i].setValor(nomesValores[2 * i + 1]);
		}
		IndicePesquisa indice = new IndicePesquisa();
		indice.setNome("EXTRATOS");
		indice.setCampos(campos);
		return indice;
	}

	/**
	 * Keeps the order of the result collection, which the list comparisons below depend on.
	 */
	private List<String> pids(IndicePesquisa indice) throws Exception {
		ColecaoItemRecurso itens = od.localizarRecursos(indice);
		List<String> pids = new ArrayList<String>();
		for (int i = 0; i < itens.getTotalItens(); i++)
			pids.add(itens.getItemRecurso(i).getPID());
		return pids;
	}

	@Test
	public void listaIndicesECampos() throws Exception {
		assertArrayEquals(new String[] { "EXTRATOS" }, od.listarIndices());
		IndicePesquisa indice = od.recuperarIndecePesquisa("EXTRATOS");
		assertEquals("CONTA", indice.getCampos()[0].getNome());
		assertEquals("DATA_EXTRATO", indice.getCampos()[1].getNome());
		assertEquals(0, indice.getNumMaximoVersao());
		Collection todos = od.recuperarIndecesPesquisa();
		assertEquals(1, todos.size());
		assertEquals(2, ((IndicePesquisa) todos.iterator().next()).getCampos().length);
	}

	@Test
	public void localizaPelosCamposPreenchidos() throws Exception {
		// The empty DATA_EXTRATO is ignored, so only CONTA filters and exactly DOC0002 matches.
		ColecaoItemRecurso itens = od.localizarRecursos(extratos("CONTA", "00067890", "DATA_EXTRATO", ""));
		assertEquals(1, itens.getTotalItens());
		ItemRecurso item = itens.getItemRecurso(0);
		assertEquals("DOC0002", item.getPID());
		assertEquals("2024-02-29", item.getValor("DATA_EXTRATO"));
		assertEquals("EXTRATOS", item.getNomeItemType());
		// This connector reports version "1", while the ODWEK local connector reports "0" for the
		// same data.
		assertEquals("1", item.getNumeroVersao());
		// A blank CONTA and a null date filter nothing, so all three documents come back in PID
		// order.
		assertEquals(Arrays.asList("DOC0001", "DOC0002", "DOC0003"), pids(extratos("CONTA", " ", "DATA_EXTRATO", null)));
		// A value containing a quote matches nothing instead of raising an error.
		assertEquals(Arrays.asList(), pids(extratos("CONTA", "000'12")));
	}

	@Test
	public void recursoMimeTypeEDocumento() throws Exception {
		ItemRecurso item = od.localizarRecurso("DOC0001", "EXTRATOS");
		assertEquals(2, item.getCampos().length);
		assertEquals("00012345", item.getValor("CONTA"));
		// DOC0003 has no date, so its value is null rather than an empty string.
		assertNull(od.localizarRecurso("DOC0003", "EXTRATOS").getValor("DATA_EXTRATO"));
		assertEquals("image/tiff", od.getMineType("DOC0001", "EXTRATOS"));
		Documento doc = od.getDocumento("DOC0002", "EXTRATOS");
		assertEquals("image/jpeg", doc.getTipoDocumento());
		// The path is relative to the working directory, so the test must run from the project
		// root.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/dados/extrato2.jpg")), doc.getStream());
	}

	@Test
	public void camposPreenchidosSeUnemComAndMesmoComVazioEntreEles() throws Exception {
		// A repeated field name adds another condition: the empty date is skipped, and the trimmed
		// " 2024-01-31 " still matches DOC0001.
		assertEquals(Arrays.asList("DOC0001"),
				pids(extratos("CONTA", "00012345", "DATA_EXTRATO", "", "DATA_EXTRATO", " 2024-01-31 ")));
		// The null CONTA is skipped, but 00012345 AND 2024-02-29 together match no document, since
		// that date belongs to account 00067890.
		assertEquals(Arrays.asList(), pids(extratos("CONTA", "00012345", "CONTA", null, "DATA_EXTRATO", "2024-02-29")));
	}

	/**
	 * Lets a lambda throw checked exceptions so that falha can wrap any call.
	 */
	public interface Chamada {
		void executa() throws Exception;
	}

	/** A chamada tem de falhar com ConectorException. */
	public static void falha(Chamada chamada) throws Exception {
		// Any exception other than ConectorException passes straight out and fails the test; a
		// normal return reaches fail.
		try {
			chamada.executa();
		} catch (ConectorException e) {
			return;
		}
		fail("nao falhou");
	}

	@Test
	public void entradasInvalidasFalham() throws Exception {
		// With no arguments the index has an empty array, which setCampos(null) then replaces with
		// null.
		final IndicePesquisa semCampos = extratos();
		semCampos.setCampos(null);
		final IndicePesquisa semNome = extratos("CONTA", "00012345");
		semNome.setNome(" ");
		// A null index, a blank index name and a null field array must each be rejected.
		falha(() -> od.localizarRecursos(null));
		falha(() -> od.localizarRecursos(semNome));
		falha(() -> od.localizarRecursos(semCampos));
		falha(() -> od.recuperarIndecePesquisa(" "));
		falha(() -> od.localizarRecurso(" ", "EXTRATOS"));
		falha(() -> od.localizarRecurso("DOC9999", "EXTRATOS"));
		// A wrong password has to fail at connection time.
		falha(() -> AbstractFactory.getConectorFactory(AbstractFactory.ONDEMAND)
				.getConector("SISGD", "icmadmin", "errada", "icmnlsdb", "LOCAL"));
	}
}
