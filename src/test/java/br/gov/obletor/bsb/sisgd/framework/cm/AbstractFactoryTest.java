/*
 * Checks that AbstractFactory maps SISGD, ONDEMAND and ODWEK to ConectorFactorySISGD,
 * ConectorFactoryOD and ConectorFactoryODWEK, and that an unknown class name is reported in its
 * exception. It also checks that all three getConector overloads of the SISGD factory give a
 * connected ConectorLocal for type LOCAL, and that logout turns isConnected to FALSE. A wrong
 * password and an unknown connector type must both fail with ConectorException.
 */
package br.gov.obletor.bsb.sisgd.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.obletor.bsb.sisgd.framework.cm.imp.ConectorFactorySISGD;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.ConectorLocal;
import br.gov.obletor.bsb.sisgd.framework.od.imp.ConectorFactoryOD;
import br.gov.obletor.bsb.sisgd.framework.odwek.imp.ConectorFactoryODWEK;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import org.junit.BeforeClass;
import org.junit.Test;

public class AbstractFactoryTest {

	/**
	 * Loads the CONECTOR properties once, before any test asks the factory for a connector.
	 */
	@BeforeClass
	public static void carrega() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
	}

	@Test
	public void fabricaPorNomeDeClasse() throws Exception {
		assertTrue(AbstractFactory.getConectorFactory(AbstractFactory.SISGD) instanceof ConectorFactorySISGD);
		assertTrue(AbstractFactory.getConectorFactory(AbstractFactory.ONDEMAND) instanceof ConectorFactoryOD);
		assertTrue(AbstractFactory.getConectorFactory(AbstractFactory.ODWEK) instanceof ConectorFactoryODWEK);
		try {
			// A name that matches no class must fail, and the message must contain the name given.
			AbstractFactory.getConectorFactory("br.gov.obletor.Inexistente");
			fail();
		} catch (ConectorException e) {
			assertTrue(e.getMessage().contains("br.gov.obletor.Inexistente"));
		}
	}

	@Test
	public void tresFormasDeObterConectorLocal() throws Exception {
		ConectorFactory f = AbstractFactory.getConectorFactory(AbstractFactory.SISGD);
		// The three overloads: the basic one, one that adds an end user, a client address and a
		// short value, and one that adds a host and port. Each connector is logged out in the loop
		// so no session stays open.
		Conector[] c = {
				f.getConector("SISGD", "icmadmin", "password", "icmnlsdb", "LOCAL"),
				f.getConector("SISGD", "icmadmin", "password", "icmnlsdb", "u000001", "10.204.6.1", (short) 2, "LOCAL"),
				f.getConector("SISGD", "localhost", 3333, "icmadmin", "password", "icmnlsdb", "LOCAL") };
		for (Conector k : c) {
			assertTrue(k instanceof ConectorLocal);
			// isConnected returns a Boolean, hence the comparison with Boolean.TRUE rather than
			// assertTrue.
			assertEquals(Boolean.TRUE, k.isConnected());
			k.logout();
		}
	}

	@Test
	public void logoutDesconecta() throws Exception {
		Conector c = AbstractFactory.getConectorFactory(AbstractFactory.SISGD)
				.getConector("SISGD", "icmadmin", "password", "icmnlsdb", "LOCAL");
		assertEquals(Boolean.TRUE, c.isConnected());
		c.logout();
		assertEquals(Boolean.FALSE, c.isConnected());
	}

	@Test
	public void conexaoRecusada() throws Exception {
		ConectorFactory f = AbstractFactory.getConectorFactory(AbstractFactory.SISGD);
		try {
			// For a wrong password only the exception type is checked; for an unknown type the
			// exact message is also checked, on two of the overloads.
			f.getConector("SISGD", "icmadmin", "errada", "icmnlsdb", "LOCAL");
			fail();
		} catch (ConectorException e) {
		}
		try {
			f.getConector("SISGD", "icmadmin", "password", "icmnlsdb", "OUTRO");
			fail();
		} catch (ConectorException e) {
			assertEquals("Tipo de conector inválido.", e.getMessage());
		}
		try {
			f.getConector("SISGD", "icmadmin", "errada", "icmnlsdb", "u000001", "10.204.6.1", (short) 2, "LOCAL");
			fail();
		} catch (ConectorException e) {
		}
		try {
			f.getConector("SISGD", "localhost", 3333, "icmadmin", "password", "icmnlsdb", "OUTRO");
			fail();
		} catch (ConectorException e) {
			assertEquals("Tipo de conector inválido.", e.getMessage());
		}
	}
}
