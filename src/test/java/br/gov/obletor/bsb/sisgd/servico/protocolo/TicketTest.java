/*
 * Tests Ticket, which encodes link parameters with the key given to its constructor and builds
 * image links from SystemProperties. Before each test, the CONECTOR properties are loaded and a
 * fully filled ticket is made. The parametros helper splits a query string into still-encoded
 * values, which the tests then decode. The tests cover the encode and decode round trip, rejection
 * of blank values, choice of the link server from properties, the failure messages, and the
 * batch-link and padding helpers. Properties set with setPropertieValue are not restored
 * afterwards.
 */
package br.gov.obletor.bsb.sisgd.servico.protocolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class TicketTest {

	private Ticket ticket;

	@Before
	public void preparaTicket() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		ticket = new Ticket("segredo");
		ticket.setServidorCM("icmnlsdb");
		ticket.setHora(new Date());
		ticket.setIndice("NO_SISGD_001");
		ticket.setIpCliente("10.204.6.105");
		ticket.setPermissao((short) 2);
		ticket.setSistema("SISGD");
		ticket.setUsuarioFinal("u000001");
		ticket.setValidade((short) 50);
		ticket.setPid("PID-123");
	}

	private static Map<String, String> parametros(String link) {
		Map<String, String> result = new HashMap<String, String>();
		// Splits after the first '?' (or from the start if there is none), then each pair at its
		// first '='; a pair with no '=' would throw.
		for (String par : link.substring(link.indexOf('?') + 1).split("&")) {
			result.put(par.substring(0, par.indexOf('=')), par.substring(par.indexOf('=') + 1));
		}
		return result;
	}

	@Test
	public void codificaEDecodificaOTicket() throws Exception {
		// The "?" prefix lets parametros handle the bare query string.
		Map<String, String> campos = parametros("?" + ticket.encodTicket());
		assertEquals("icmnlsdb", ticket.decodeTicket(campos.get("sv")));
		assertEquals("PID-123", ticket.decodeTicket(campos.get("pi")));
		assertEquals("u000001", ticket.decodeTicket(campos.get("us")));
		assertEquals("50", ticket.decodeTicket(campos.get("va")));
		// The system and index travel as plain text, not encoded.
		assertEquals("SISGD", campos.get("si"));
		assertEquals("NO_SISGD_001", campos.get("ti"));
		// The encoded value is uppercase hexadecimal.
		assertTrue(campos.get("pi").matches("[0-9A-F]+"));
		// Decoding with a different key must not give back the original PID.
		assertTrue(!"PID-123".equals(new Ticket("outra").decodeTicket(campos.get("pi"))));
	}

	@Test
	public void recusaValoresEmBranco() throws Exception {
		String[] esperados = {"Chave para criacao de senha em branco ou nulo.", "Nome do sistema em branco ou nulo.",
				"IP do cliente em branco ou nulo.", "campo em branco ou nulo."};
		// Each pass triggers exactly one case, and its message is compared exactly.
		for (int i = 0; i < esperados.length; i++) {
			try {
				if (i == 0) new Ticket(" ");
				if (i == 1) ticket.setSistema("");
				if (i == 2) ticket.setIpCliente(null);
				if (i == 3) ticket.decodeTicket(" ");
				fail("aceitou valor em branco: " + esperados[i]);
			} catch (ConectorException e) {
				assertEquals(esperados[i], e.getMessage());
			}
		}
	}

	@Test
	public void montaLinkDaImagemPeloServidorLan() throws Exception {
		String link = ticket.getLinkImagem("10.204.6.105", "SISGD");
		assertTrue(link, link.startsWith("http://localhost:8080/sisgd/ServletSISGD?sv="));
		assertEquals("PID-123", ticket.decodeTicket(parametros(link).get("pi")));

		SystemProperties.setPropertieValue("PROPRIOS", "PROPRIO");
		SystemProperties.setPropertieValue("LAN_PROPRIOS_192.168.1", "http://cache-proprio");
		assertTrue(ticket.getLinkImagem("192.168.1.77", "PROPRIOS").startsWith("http://cache-proprio/sisgd/"));
		// The lowercase "direto" still reaches the DIRETO value, and its uppercase scheme is kept
		// in the link.
		SystemProperties.setPropertieValue("DIRETO", "HTTP://direto:9090");
		assertTrue(ticket.getLinkImagem("1.2.3.4", "direto").startsWith("HTTP://direto:9090/sisgd/"));
	}

	@Test
	public void linkDaImagemFalhaSemServidor() throws Exception {
		String[] casos = {"DESCONHECIDO", "SISGD", "SEMHTTP"};
		// A value that does not start with http gives no usable server.
		SystemProperties.setPropertieValue("SEMHTTP", "ftp://x");
		for (String sistema : casos) {
			try {
				ticket.getLinkImagem("172.16.0.1", sistema);
				fail(sistema);
			} catch (ConectorException e) {
				// An unknown system is reported as not registered; the other two fail because no
				// LAN cache server is found.
				assertTrue(e.getMessage(), e.getMessage().contains(sistema.equals("DESCONHECIDO") ? "não esta cadastrato" : "Nenhum servidor LAN CACHE"));
			}
		}
	}

	@Test
	public void montaLinksDeLoteEAcessorios() throws Exception {
		Campo a = new Campo();
		a.setNome("NU_CONTA");
		a.setValor("123");
		Campo b = new Campo();
		b.setNome("NU_AGENCIA");
		b.setValor("45");
		Campo[] campos = {a, b};
		// The fields are encoded as "NAME=VALUE;" in order, in cp0 for the image batch and in cpz
		// for the zip.
		String lote = ticket.getLinkLoteImagens("http://s/l?x=1", campos);
		assertEquals("NU_CONTA=123;NU_AGENCIA=45;", ticket.decodeTicket(parametros(lote).get("cp0")));
		String zip = ticket.getLinkLoteImagensZIP("http://s/l?x=1", campos);
		assertEquals("NU_CONTA=123;NU_AGENCIA=45;", ticket.decodeTicket(parametros(zip).get("cpz")));
		assertEquals("http://srv/sisgd/ServletSISGD?ping=sendk", Ticket.getLinkSendk("srv"));
		// padR pads on the right to the given length, or cuts the string down to it.
		assertEquals("ab**", Ticket.padR("ab", 4, "*"));
		assertEquals("abc", Ticket.padR("abcdef", 3, "*"));
		// main is run only to check that it completes without an exception.
		Ticket.main(new String[0]);
	}

}
