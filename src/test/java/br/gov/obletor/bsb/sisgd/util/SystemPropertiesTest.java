/*
 * Tests SystemProperties, whose state is static and shared by all tests. loadProperties reads the
 * file named by FILE_PROPERTIES_NAME for a section such as "CONECTOR". JVM system properties
 * override file values when read. setPropertieValue changes values in memory. LAN_ keys map
 * address prefixes to servers. After each test, restaura restores the file name, clears the JVM
 * property and reloads, so later tests start from sisgd.properties.
 */
package br.gov.obletor.bsb.sisgd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class SystemPropertiesTest {

	@After
	public void restaura() throws Exception {
		// The default name must be restored before the reload; otherwise the reload would read the
		// temporary file set by the first test.
		SystemProperties.FILE_PROPERTIES_NAME = "sisgd.properties";
		System.clearProperty("NUMERO_ARQUIVOS_LOTE");
		SystemProperties.loadProperties("CONECTOR");
	}

	@Test
	public void arquivoDaPastaDeTrabalhoTemPrecedencia() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		assertEquals("localhost", SystemProperties.getPropertieValue(SystemProperties.CONNECTOR_SOCKET_SERVER_NAME));
		File arquivo = File.createTempFile("sisgd", ".properties");
		arquivo.deleteOnExit();
		FileWriter w = new FileWriter(arquivo);
		w.write("CONNECTOR_SOCKET_SERVER_NAME=outro\nServer0=a:1\nServer1=b:2\n");
		w.close();
		// Pointing the name at a file path makes loadProperties read that file, and its value
		// replaces the "localhost" loaded just before.
		SystemProperties.FILE_PROPERTIES_NAME = arquivo.getPath();
		SystemProperties.loadProperties("CONECTOR");
		assertEquals("outro", SystemProperties.getPropertieValue(SystemProperties.CONNECTOR_SOCKET_SERVER_NAME));
		// A size of 3 means only the three lines written above are loaded, and nothing is kept
		// from the previous file.
		assertEquals(3, SystemProperties.sizeProperties());
		// The list holds the host part before the colon of Server0 and Server1, in index order.
		assertEquals(Arrays.asList("a", "b"), SystemProperties.getListaLanCache());
		assertTrue(SystemProperties.validaServer("B"));
		assertFalse(SystemProperties.validaServer("a"));
	}

	@Test
	public void propriedadeDaJvmPrevaleceEValoresMudamEmMemoria() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		assertEquals("50", SystemProperties.getPropertieValue("NUMERO_ARQUIVOS_LOTE"));
		// The JVM property is set after loading and still wins, so getPropertieValue consults it
		// on each read and not only at load time.
		System.setProperty("NUMERO_ARQUIVOS_LOTE", "7");
		assertEquals("7", SystemProperties.getPropertieValue("NUMERO_ARQUIVOS_LOTE"));
		SystemProperties.setPropertieValue("NOVA", "valor");
		assertEquals("valor", SystemProperties.getPropertieValue("NOVA"));
	}

	@Test
	public void putServerLanNaoSobrescreveFaixaExistente() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		SystemProperties.putServerLan("10.204", "http://outro");
		SystemProperties.putServerLan("10.99", "http://novo");
		assertEquals("http://localhost:8080", SystemProperties.getPropertieValue("LAN_10.204"));
		assertEquals("http://novo", SystemProperties.getServerLan("10.99.1.1", "SISGD"));
	}

	@Test
	public void getServerLanPercorreAFaixaOctetoAOcteto() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		SystemProperties.setPropertieValue("LAN_10.20", "http://rede-10-20");
		SystemProperties.setPropertieValue("LAN_10", "http://rede-10");
		assertEquals("http://rede-10", SystemProperties.getServerLan("10.205.1.1", "SISGD"));
		SystemProperties.setPropertieValue("PROPRIOS", "PROPRIO");
		// With a second argument other than SISGD, the keys carry it, as in LAN_PROPRIOS_; the
		// same whole-octet rule picks LAN_PROPRIOS_192 over LAN_PROPRIOS_192.16 for 192.168.1.1.
		SystemProperties.setPropertieValue("LAN_PROPRIOS_192.16", "http://rede-192-16");
		SystemProperties.setPropertieValue("LAN_PROPRIOS_192", "http://rede-192");
		assertEquals("http://rede-192", SystemProperties.getServerLan("192.168.1.1", "PROPRIOS"));
	}

}
