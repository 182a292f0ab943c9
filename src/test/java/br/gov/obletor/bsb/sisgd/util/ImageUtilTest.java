/*
 * Exercises ImageUtil on images drawn in memory: TIFF to JPEG, several images into one PDF through
 * a compiled Jasper report, a vertical stack into one JPEG, and named byte arrays into a ZIP. The
 * helpers imagem, bytes and le draw a solid-colour image, encode it with ImageIO and decode it
 * again. assertCor compares colours with a tolerance, because JPEG output never matches exactly.
 * MarcaDaguaTest and VerificaTIFFTest reuse these helpers. Each test builds its own inputs, so no
 * test relies on another having run first.
 */
package br.gov.obletor.bsb.sisgd.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.sun.jimi.core.JimiException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

public class ImageUtilTest {

	/**
	 * Filling the whole area with one colour means any pixel checked later must show that colour,
	 * wherever it falls.
	 */
	static BufferedImage imagem(Color cor, int largura, int altura) {
		BufferedImage img = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(cor);
		g.fillRect(0, 0, largura, altura);
		g.dispose();
		return img;
	}

	static byte[] bytes(BufferedImage img, String formato) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, formato, out);
		return out.toByteArray();
	}

	static BufferedImage le(byte[] dados) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(dados));
	}

	/** JPEG perde um pouco da cor: tolera a diferenca. */
	static void assertCor(Color esperada, int rgb) {
		Color c = new Color(rgb);
		// The sum of the absolute channel differences must stay below 60; for example, red
		// (255,0,0) decoded as (240,12,5) gives 15+12+5=32 and passes.
		assertTrue(esperada + " != " + c, Math.abs(c.getRed() - esperada.getRed())
				+ Math.abs(c.getGreen() - esperada.getGreen()) + Math.abs(c.getBlue() - esperada.getBlue()) < 60);
	}

	@Test
	public void loteTiffViraJpegEPdf() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A 64x48 red TIFF goes in; the JPEG must keep the width, and its centre pixel (32,24)
		// must still be red within tolerance.
		ImageUtil.toJPG(new ByteArrayInputStream(bytes(imagem(Color.RED, 64, 48), "tiff")), jpg, 60);
		BufferedImage convertida = le(jpg.toByteArray());
		assertEquals(64, convertida.getWidth());
		assertCor(Color.RED, convertida.getRGB(32, 24));

		File jasper = File.createTempFile("imagens", ".jasper");
		jasper.deleteOnExit();
		// The jrxml is compiled at run time into a temporary .jasper file, because
		// concatenaImagemPDF takes the path of a compiled report.
		InputStream jrxml = getClass().getResourceAsStream("/relatorios/imagens.jrxml");
		FileOutputStream out = new FileOutputStream(jasper);
		JasperCompileManager.compileReportToStream(jrxml, out);
		out.close();
		byte[] pdf = ImageUtil.concatenaImagemPDF(Arrays.asList(new Imagem(jpg.toByteArray()),
				new Imagem(bytes(imagem(Color.BLUE, 30, 40), "png")),
				new Imagem(bytes(imagem(Color.GREEN, 40, 30), "jpeg"))), jasper.getPath());
		String texto = new String(pdf, "ISO-8859-1");
		assertTrue(texto.startsWith("%PDF"));
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
		// number of occurrences, even when the marker ends the text; three images must give 3.
		assertEquals(3, texto.split("/Subtype/Image", -1).length - 1);
		// The test expects the report to lay out the three images on two pages.
		assertEquals(2, new PdfReader(pdf).getNumberOfPages());
	}

	@Test
	public void concatenaImagemJPGEmpilhaNaMaiorLargura() throws IOException {
		// A 40x30 red image over a 60x20 blue one gives width max(40,60)=60 and height 30+20=50;
		// (20,10) lies in the red band, and (50,40) lies in the blue band, rows 30 to 49.
		BufferedImage img = le(ImageUtil.concatenaImagemJPG(
				new BufferedImage[] { imagem(Color.RED, 40, 30), imagem(Color.BLUE, 60, 20) }));
		assertEquals(60, img.getWidth());
		assertEquals(50, img.getHeight());
		assertCor(Color.RED, img.getRGB(20, 10));
		assertCor(Color.BLUE, img.getRGB(50, 40));
	}

	@Test
	public void concatenaImagemZIPGuardaCadaArquivoInteiro() throws IOException {
		// Seed 1 makes the bytes identical on every run, and 10000 bytes exceed the 1000-byte read
		// buffer, so this entry has to be gathered over several reads.
		byte[] grande = new byte[10000];
		new Random(1).nextBytes(grande);
		HashMap<String, byte[]> arquivos = new HashMap<String, byte[]>();
		arquivos.put("a.jpg", grande);
		arquivos.put("b.txt", "ola".getBytes("UTF-8"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ImageUtil.concatenaImagemZIP(arquivos)));
		int lidos = 0;
		// Each entry is read until read returns no more bytes and is compared with the array
		// stored under its name; lidos must end at 2, one per map entry.
		for (ZipEntry entrada; (entrada = zip.getNextEntry()) != null; lidos++) {
			ByteArrayOutputStream conteudo = new ByteArrayOutputStream();
			byte[] buf = new byte[1000];
			for (int n; (n = zip.read(buf)) > 0;) {
				conteudo.write(buf, 0, n);
			}
			assertArrayEquals(arquivos.get(entrada.getName()), conteudo.toByteArray());
		}
		assertEquals(2, lidos);
	}

	@Test
	public void falhasDeEntrada() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		try {
			// Bytes that are not an image must raise JimiException before anything reaches the
			// output, so jpg stays empty.
			ImageUtil.toJPG(new ByteArrayInputStream("nao e imagem".getBytes("UTF-8")), jpg, 60);
			fail();
		} catch (JimiException e) {
			assertEquals(0, jpg.size());
		}
		try {
			// A report path that does not exist must fail with an exception whose cause is a
			// JRException.
			ImageUtil.concatenaImagemPDF(Arrays.asList(new Imagem()), "nao/existe.jasper");
			fail();
		} catch (Exception e) {
			assertTrue(e.getCause() instanceof JRException);
		}
	}
}
