/*
 * Checks that MarcaDagua joins a front image, an optional back image, a watermark image and a text
 * into one image written by carregaImagemFinal. Sources can be given as file paths, URLs or
 * streams. The helper arquivo writes a solid PNG to a temporary file. The helper gera runs
 * carregaImagemFinal into memory and decodes the result with ImageUtilTest's helpers.
 */
package br.gov.obletor.bsb.sisgd.util;

import static br.gov.obletor.bsb.sisgd.util.ImageUtilTest.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class MarcaDaguaTest {

	static File arquivo(Color cor, int largura, int altura) throws IOException {
		File f = File.createTempFile("marca", ".png");
		f.deleteOnExit();
		ImageIO.write(imagem(cor, largura, altura), "png", f);
		return f;
	}

	static BufferedImage gera(MarcaDagua marca) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		marca.carregaImagemFinal(out);
		return le(out.toByteArray());
	}

	@Test
	public void frenteVersoMarcaETextoNumJpeg() throws IOException {
		MarcaDagua marca = new MarcaDagua(arquivo(Color.RED, 80, 60).getPath());
		marca.setVersoImagem(arquivo(Color.BLUE, 70, 40).getPath());
		marca.setMarcaDagua(arquivo(Color.GREEN, 20, 10).getPath());
		marca.setTexto("SISGD");
		// The expected numbers are as follows: an 80x60 front over a 70x40 back gives width 80,
		// the wider of the two, and height 60+40=100. (70,50) is front red and (5,95) is back
		// blue. (76,65) lies right of the 70-wide back, so it must be black. (60,85) must show the
		// green watermark inside the back's area.
		BufferedImage img = gera(marca);
		assertEquals(80, img.getWidth());
		assertEquals(100, img.getHeight());
		assertCor(Color.RED, img.getRGB(70, 50));
		assertCor(Color.BLUE, img.getRGB(5, 95));
		assertCor(Color.BLACK, img.getRGB(76, 65));
		assertCor(Color.GREEN, img.getRGB(60, 85));
		// The front is pure red, with a green channel of 0, so any pixel in the box x 10..49, y
		// 8..19 whose green is above 150 shows that the text was drawn there.
		boolean texto = false;
		for (int x = 10; x < 50; x++) {
			for (int y = 8; y < 20; y++) {
				texto |= new Color(img.getRGB(x, y)).getGreen() > 150;
			}
		}
		assertTrue(texto);
	}

	@Test
	public void urlEStreamComoOrigem() throws IOException {
		BufferedImage porUrl = gera(new MarcaDagua(arquivo(Color.RED, 80, 60).toURI().toURL()));
		assertEquals(80, porUrl.getWidth());
		assertEquals(60, porUrl.getHeight());
		assertCor(Color.RED, porUrl.getRGB(40, 30));
		// With stream sources, a 30x20 blue front over a 50x20 red back gives 50 wide and 20+20=40
		// tall.
		MarcaDagua porStream = new MarcaDagua(new ByteArrayInputStream(bytes(imagem(Color.BLUE, 30, 20), "png")));
		porStream.setVersoImagem(new ByteArrayInputStream(bytes(imagem(Color.RED, 50, 20), "png")));
		BufferedImage img = gera(porStream);
		assertEquals(50, img.getWidth());
		assertEquals(40, img.getHeight());
		assertCor(Color.BLUE, img.getRGB(15, 10));
		assertCor(Color.RED, img.getRGB(45, 25));
	}
}
