/*
 * Starts an in-process ServicoSISGD built with port 0, whose iniciar returns the port in use. Then
 * it connects once with a REMOTO connector and drives RecursosSISGD's administration calls against
 * that service: ping, version, memory, thread count, log tail and session pool. The service is
 * stopped after all tests. The connection made in inicia must come before any RecursosSISGD call,
 * since the recursos object has no address of its own.
 */
package br.gov.obletor.bsb.sisgd.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.obletor.bsb.sisgd.framework.cm.imp.ConectorFactorySISGD;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.servico.ServicoSISGD;

/** As chamadas de administracao do servico SISGD, contra o servico em processo. */
public class RecursosSISGDTest {

	private static ServicoSISGD servico;
	private static int porta;
	private static RecursosSISGD recursos = new RecursosSISGD();

	@BeforeClass
	public static void inicia() throws Exception {
		servico = new ServicoSISGD(0);
		porta = servico.iniciar();
		// o conector REMOTO aponta o canal, comum a todos, para este servico
		conecta();
	}

	@AfterClass
	public static void para() throws Exception {
		servico.parar();
	}

	/**
	 * Each call opens a new REMOTO session, which is a new pool element; the pool test relies on
	 * this to get a session it can remove.
	 */
	private static Conector conecta() throws ConectorException {
		return new ConectorFactorySISGD().getConector("SISGD", "localhost", porta, "icmadmin", "password", "icmnlsdb", "REMOTO");
	}

	@Test
	public void pingVersaoMemoriaEThreads() throws Exception {
		assertTrue(recursos.pingSISGD());
		assertEquals(ServicoSISGD.VERSAO, recursos.getVersaoSISGD());
		// The message argument shows the actual memory text if the prefix check fails.
		assertTrue(recursos.getMemoriaSISGD(), recursos.getMemoriaSISGD().startsWith("Memoria maxima: "));
		assertTrue(recursos.getNumeroThreads() > 0);
	}

	@Test
	public void log() throws Exception {
		File arquivo = File.createTempFile("sisgd", ".log");
		arquivo.deleteOnExit();
		// Worked case: the file holds three lines, and getLogSISGD(3) also logs its own call
		// before reading. The last three lines are therefore "segunda", "terceira" and the line
		// for this call, with a null session.
		Files.write(arquivo.toPath(), "primeira\nsegunda\nterceira\n".getBytes());
		// Set as a JVM property, which SystemLog reads on every message, so the service's own log
		// line lands in this temporary file.
		System.setProperty(SystemProperties.NOME_ARQUIVO_LOG, arquivo.getPath());
		try {
			String log = recursos.getLogSISGD(3);
			String[] linhas = log.split("\n");
			assertEquals(log, 3, linhas.length);
			assertEquals("segunda", linhas[0]);
			assertEquals("terceira", linhas[1]);
			assertTrue(linhas[2], linhas[2].endsWith("ServicoSISGD - GetLogSISGD - sessao null"));
		} finally {
			// Cleared in finally so later tests don't write to the temporary file; with it
			// cleared, the next call must fail with the GetLogSISGD error.
			System.clearProperty(SystemProperties.NOME_ARQUIVO_LOG);
		}
		try {
			recursos.getLogSISGD(3);
			fail("log lido sem NOME_ARQUIVO_LOG");
		} catch (ConectorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro na tentativa de executar GetLogSISGD()"));
		}
	}

	@Test
	public void pool() throws Exception {
		// Cast to ConectorBase to read the session field, the id under which the pool holds this
		// connection.
		ConectorBase conector = (ConectorBase) conecta();
		List<String> elementos = Arrays.asList(recursos.getElementosPool());
		assertTrue(elementos.contains(conector.session));
		// The reported total must equal the length of the listed array.
		assertEquals(elementos.size(), recursos.getTotalElementosPool().intValue());

		// After removal the session is gone from the list and the total drops by one. A call on
		// the connector must then fail with a message naming the session, and a second removal
		// must fail with the exact "nao existe" message.
		recursos.removeElementoPool(conector.session);
		assertFalse(Arrays.asList(recursos.getElementosPool()).contains(conector.session));
		assertEquals(elementos.size() - 1, recursos.getTotalElementosPool().intValue());
		try {
			((Conector) conector).listarIndices();
			fail("sessao removida do pool ainda atende");
		} catch (ConectorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Sessao " + conector.session));
		}
		try {
			recursos.removeElementoPool(conector.session);
			fail("removeu elemento inexistente");
		} catch (ConectorException e) {
			assertEquals("Erro na tentativa de executar removeElementoPool() Elemento " + conector.session
					+ " nao existe no pool do servico SISGD.", e.getMessage());
		}
	}
}
