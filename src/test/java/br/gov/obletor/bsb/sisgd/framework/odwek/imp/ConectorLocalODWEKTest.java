/*
 * Tests the local ODWEK connector obtained through AbstractFactory.ODWEK against the EXTRATOS
 * data. It checks login validation, searches with exact values and with ranges (operator 1024 with
 * valor2), and the retrieval of items, types and documents. It also checks batch descriptors with
 * their size limits and batches returned as image lists and as zip files. Before each test, the
 * CONECTOR properties are loaded and a new login is made; after each test, logout runs. Byte
 * comparisons read the reference files under stubs/dados, and expected failures go through falha
 * from ConectorLocalODTest.
 */
package br.gov.obletor.bsb.sisgd.framework.odwek.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static br.gov.obletor.bsb.sisgd.framework.od.imp.ConectorLocalODTest.falha;

import br.gov.obletor.bsb.sisgd.framework.cm.AbstractFactory;
import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.Documento;
import br.gov.obletor.bsb.sisgd.util.Imagem;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConectorLocalODWEKTest {

	private ConectorLocalODWEK odwek;

	/**
	 * Static so the lambdas passed to falha can try bad credentials without touching the odwek
	 * field.
	 */
	private static ConectorLocalODWEK conecta(String usuario, String senha, String servidor) throws Exception {
		return (ConectorLocalODWEK) AbstractFactory.getConectorFactory(AbstractFactory.ODWEK)
				.getConector("SISGD", usuario, senha, servidor, "LOCAL");
	}

	@Before
	public void conecta() throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		odwek = conecta("icmadmin", "password", "icmnlsdb");
	}

	@After
	public void desconecta() {
		odwek.logout();
	}

	/** Campo de EXTRATOS; com valor2 pesquisa entre valor e valor2 (operador 1024). */
	private static Campo campo(String nome, String valor, String valor2) {
		Campo campo = new Campo();
		campo.setNome(nome);
		campo.setValor(valor);
		// Without valor2 the operator is left unchanged, so the field is an exact match.
		if (valor2 != null) {
			campo.setOperador(1024);
			campo.setValor2(valor2);
		}
		return campo;
	}

	/**
	 * Varargs: extratos() gives an empty array, and extratos((Campo[]) null) gives a null array.
	 */
	private static IndicePesquisa extratos(Campo... campos) {
		IndicePesquisa indice = new IndicePesquisa();
		indice.setNome("EXTRATOS");
		indice.setCampos(campos);
		return indice;
	}

	private List<String> pids(Campo... campos) throws Exception {
		ColecaoItemRecurso itens = odwek.localizarRecursos(extratos(campos));
		List<String> pids = new ArrayList<String>();
		for (int i = 0; i < itens.getTotalItens(); i++)
			pids.add(itens.getItemRecurso(i).getPID());
		return pids;
	}

	/**
	 * The path is relative to the working directory.
	 */
	private static byte[] dados(String arquivo) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/dados", arquivo));
	}

	@Test
	public void conectaEListaIndices() throws Exception {
		assertArrayEquals(new String[] { "EXTRATOS" }, odwek.listarIndices());
		IndicePesquisa indice = odwek.recuperarIndecePesquisa("EXTRATOS");
		assertEquals("CONTA", indice.getCampos()[0].getNome());
		assertEquals("DATA_EXTRATO", indice.getCampos()[1].getNome());
		assertEquals(1, odwek.recuperarIndecesPesquisa().size());
	}

	@Test
	public void conexaoSemUsuarioSenhaOuServidorFalha() throws Exception {
		falha(() -> conecta(" ", "password", "icmnlsdb"));
		falha(() -> conecta("icmadmin", "", "icmnlsdb"));
		falha(() -> conecta("icmadmin", "password", null));
		falha(() -> conecta("icmadmin", "errada", "icmnlsdb"));
		falha(() -> odwek.recuperarIndecePesquisa(" "));
	}

	@Test
	public void localizaPorCamposEIntervalo() throws Exception {
		// The lowercase field name "conta" still finds DOC0002, so matching of field names does
		// not depend on case here.
		ColecaoItemRecurso itens = odwek.localizarRecursos(extratos(campo("conta", "00067890", null)));
		ItemRecurso item = itens.getItemRecurso(0);
		assertEquals(1, itens.getTotalItens());
		assertEquals("DOC0002", item.getPID());
		assertEquals("2024-02-29", item.getValor("DATA_EXTRATO"));
		assertEquals("EXTRATOS", item.getNomeItemType());
		// This connector reports version "0".
		assertEquals("0", item.getNumeroVersao());
		// The range includes both ends: the upper bound 2024-02-29 is DOC0002's date.
		assertEquals(Arrays.asList("DOC0002"), pids(campo("DATA_EXTRATO", "2024-02-01", "2024-02-29")));
	}

	@Test
	public void criteriosSeCombinamComAndEVaziosNaoFiltram() throws Exception {
		// The range from 2024-01-31 to 2024-02-29 covers DOC0001 and DOC0002, and the blank CONTA
		// does not narrow it.
		assertEquals(Arrays.asList("DOC0001", "DOC0002"), pids(campo("DATA_EXTRATO", "2024-01-31", "2024-02-29"), campo("CONTA", " ", null)));
		// Criteria combine with AND: account 00012345 has no statement inside the
		// February-to-December range.
		assertEquals(Arrays.asList(), pids(campo("CONTA", "00012345", null), campo("DATA_EXTRATO", "2024-02-01", "2024-12-31")));
		Campo semValor2 = campo("DATA_EXTRATO", "2024-01-01", null);
		// Setting the range operator by hand with no valor2 must be rejected.
		semValor2.setOperador(1024);
		falha(() -> pids(semValor2));
		falha(() -> odwek.localizarRecursos(extratos((Campo[]) null)));
	}

	@Test
	public void recursoMimeTypeEDocumento() throws Exception {
		assertEquals("00012345", odwek.localizarRecurso("DOC0001", "EXTRATOS").getValor("CONTA"));
		assertEquals("image/tiff", odwek.getMineType("DOC0001", "EXTRATOS"));
		Documento doc = odwek.getDocumento("DOC0002", "EXTRATOS");
		assertEquals("image/jpeg", doc.getTipoDocumento());
		assertArrayEquals(dados("extrato2.jpg"), doc.getStream());
		falha(() -> odwek.localizarRecurso("DOC9999", "EXTRATOS"));
		falha(() -> odwek.getDocumento("DOC0001", " "));
	}

	@Test
	public void descritoresDeLote() throws Exception {
		// The blank second CONTA is dropped, so the descriptor has the single filled field.
		ItemRecurso lote = odwek.localizarLotesRecursos(extratos(campo("CONTA", "00012345", null), campo("CONTA", "", null)));
		assertEquals(1, lote.getCampos().length);
		assertEquals("00012345", lote.getValor("CONTA"));
		assertEquals("EXTRATOS", lote.getNomeItemType());
		// A batch descriptor has an empty PID rather than null.
		assertEquals("", lote.getPID());
		HashMap<String, String[]> mapa = new HashMap<String, String[]>();
		mapa.put("a.tif", new String[] { "EXTRATOS", "DOC0001" });
		ItemRecurso zip = odwek.localizarLotesRecursosZIP(mapa);
		assertEquals("EXTRATOS=DOC0001", zip.getValor("a.tif"));
		assertEquals("LoteArquivoZIPOD", zip.getNomeItemType());
	}

	@Test
	public void loteVazioAcimaDoLimiteOuParMalFormadoFalha() throws Exception {
		// There are 51 fields with only the first filled, which must fail even though a single
		// filled field with one blank passes above.
		Campo[] demais = new Campo[51];
		Arrays.fill(demais, campo("CONTA", "", null));
		demais[0] = campo("CONTA", "00012345", null);
		falha(() -> odwek.localizarLotesRecursos(extratos()));
		falha(() -> odwek.localizarLotesRecursos(extratos(demais)));
		HashMap<String, String[]> mapa = new HashMap<String, String[]>();
		falha(() -> odwek.localizarLotesRecursosZIP(mapa));
		// A pair with only one element (no index) is malformed.
		mapa.put("a.tif", new String[] { "DOC0001" });
		falha(() -> odwek.localizarLotesRecursosZIP(mapa));
		// Adds 51 well-formed entries; once the malformed one is removed, the map fails only by
		// its size.
		for (int i = 0; i < 51; i++)
			mapa.put(i + ".tif", new String[] { "EXTRATOS", "DOC0001" });
		mapa.remove("a.tif");
		falha(() -> odwek.localizarLotesRecursosZIP(mapa));
	}

	@Test
	public void loteDeImagensEZip() throws Exception {
		// One image per matching account, in the order asked: the TIFF from DOC0001 first, the
		// JPEG from DOC0002 second.
		List imagens = odwek.getLoteDocumento(extratos(campo("CONTA", "00012345", null), campo("CONTA", "00067890", null)), "EXTRATOS");
		assertEquals(2, imagens.size());
		byte[] convertida = (byte[]) ((Imagem) imagens.get(0)).getImg();
		BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(convertida));
		// The first image was converted: its bytes start with the JPEG marker 0xFF 0xD8 and decode
		// to an image 16 pixels wide.
		assertEquals(0xFF, convertida[0] & 0xFF);
		assertEquals(0xD8, convertida[1] & 0xFF);
		assertEquals(16, jpeg.getWidth());
		// The JPEG is returned unchanged, byte for byte.
		assertArrayEquals(dados("extrato2.jpg"), (byte[]) ((Imagem) imagens.get(1)).getImg());

		HashMap<String, String[]> mapa = new HashMap<String, String[]>();
		mapa.put("um.tif", new String[] { "EXTRATOS", "DOC0001" });
		mapa.put("dois.jpg", new String[] { "EXTRATOS", "DOC0002" });
		// The zip's entries are named after the map keys and hold the original file bytes.
		Documento zip = odwek.getLoteDocumento(mapa);
		assertEquals("application/zip", zip.getTipoDocumento());
		HashMap<String, byte[]> lidos = new HashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getStream()));
		// Each entry is read until read signals its end, then stored under its name.
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			lidos.put(e.getName(), out.toByteArray());
		}
		assertEquals(2, lidos.size());
		assertArrayEquals(dados("extrato1.tif"), lidos.get("um.tif"));
		assertArrayEquals(dados("extrato2.jpg"), lidos.get("dois.jpg"));
	}
}
