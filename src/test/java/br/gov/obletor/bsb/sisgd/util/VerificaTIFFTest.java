/*
 * Tests VerificaTIFF, which checks and repairs the structure of TIFF bytes: the header byte order
 * and signature, the first IFD offset, the entry counts and the chain of next-IFD pointers. The
 * inputs are two-page TIFFs written by ImageIO in either byte order. le32 and poe32 read and patch
 * 32-bit values in the file's own order, to damage pointers; other inputs are cut short. Damage
 * that cannot be repaired must raise ConectorException ending in "O arquivo nao pode ser
 * restaurado.". A repaired file must end with a zero next-IFD pointer, pass the check and still
 * decode.
 */
package br.gov.obletor.bsb.sisgd.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;

public class VerificaTIFFTest {

	/** TIFF de duas paginas como o ImageIO grava: cabecalho, IFD 1 em 8, dados 1, IFD 2, dados 2. */
	static byte[] tiff(boolean littleEndian) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		IIOMetadata meta = writer.getDefaultStreamMetadata(null);
		// Only ByteOrder is set in the stream metadata tree, so it alone decides whether the
		// header starts with "II" or "MM".
		IIOMetadataNode raiz = new IIOMetadataNode("javax_imageio_tiff_stream_1.0");
		IIOMetadataNode ordem = new IIOMetadataNode("ByteOrder");
		ordem.setAttribute("value", littleEndian ? "LITTLE_ENDIAN" : "BIG_ENDIAN");
		raiz.appendChild(ordem);
		meta.setFromTree(raiz.getNodeName(), raiz);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream saida = ImageIO.createImageOutputStream(out);
		writer.setOutput(saida);
		writer.prepareWriteSequence(meta);
		writer.writeToSequence(new IIOImage(ImageUtilTest.imagem(Color.RED, 50, 40), null, null), null);
		writer.writeToSequence(new IIOImage(ImageUtilTest.imagem(Color.BLUE, 30, 20), null, null), null);
		writer.endWriteSequence();
		saida.close();
		return out.toByteArray();
	}

	static int le32(byte[] t, int pos) {
		int valor = 0;
		for (int i = 3; i >= 0; i--) {
			// The first byte selects the order: with 'I' (little-endian), byte pos+3 is the most
			// significant and is read first. For example, bytes 08 00 00 00 at position 4 give 8;
			// with 'M', bytes 00 00 00 08 give 8 too.
			valor = valor << 8 | t[pos + (t[0] == 'I' ? i : 3 - i)] & 0xFF;
		}
		return valor;
	}

	static byte[] poe32(byte[] t, int pos, int valor) {
		// The patch goes into a copy, so the source array stays intact for building the other
		// damaged variants.
		byte[] copia = t.clone();
		for (int i = 0; i < 4; i++) {
			// The value is shifted right by 8*i, so i=0 writes the lowest byte, at pos for 'I' and
			// at pos+3 for 'M'.
			copia[pos + (t[0] == 'I' ? i : 3 - i)] = (byte) (valor >>> 8 * i);
		}
		return copia;
	}

	/** O arquivo reparado passa na verificacao e a primeira pagina continua legivel. */
	static void assertReparado(byte[] reparado, int tamanho) throws Exception {
		assertEquals(tamanho, reparado.length);
		// A zero in the last 4 bytes is the next-IFD pointer of the final directory, which shows
		// the file now ends right after its last IFD.
		assertEquals(0, le32(reparado, tamanho - 4));
		new VerificaTIFF(reparado).verificaEstruturaTIFF();
		// (25,20) is the centre of the 50x40 red first page.
		assertEquals(Color.RED.getRGB(), ImageIO.read(new ByteArrayInputStream(reparado)).getRGB(25, 20));
	}

	@Test
	public void tiffSadioPassaNasDuasOrdens() throws Exception {
		for (boolean little : new boolean[] { false, true }) {
			byte[] t = tiff(little);
			VerificaTIFF v = new VerificaTIFF(t);
			assertEquals(little, v.isLittleEndianOrder());
			// The header is the byte order mark, 42 in that order (2A00 or 002A), then the first
			// IFD offset 8, as 08000000 or 00000008.
			assertEquals(little ? "49492a0008000000" : "4d4d002a00000008", v.getImageFileHeader());
			assertEquals(8, v.getFirstIFD());
			assertEquals(12, v.getNumberDirectoryEntries(8));
			// 12 entries of 12 bytes each follow a 2-byte count, so the next-IFD pointer of IFD 1
			// sits at 8+2+144=154; the later tests read IFD 2's offset there.
			assertEquals(8 + 2 + 12 * 12, v.getOffSetIFD(8));
			// In little-endian order this reads 0001 tag 256, 0300 type 3, 01000000 count 1, and
			// 32000000 value 50, the width of page 1.
			assertEquals(little ? "000103000100000032000000" : "010000030000000100320000", v.getIFDentries(8)[0]);
			v.verificaEstruturaTIFF();
			// A sound file must come back from corrigeEstruturaTIFF byte for byte unchanged.
			assertArrayEquals(t, v.corrigeEstruturaTIFF());
		}
	}

	@Test
	public void cabecalhoInvalidoRecusado() throws Exception {
		byte[] t = tiff(false);
		byte[] ordem = t.clone();
		ordem[0] = 'X';
		byte[] assinatura = t.clone();
		assinatura[3] = 43;
		// The four inputs that must be refused are null, fewer than the 8 header bytes, a byte
		// order mark starting with 'X', and signature 43 instead of 42.
		for (byte[] ruim : Arrays.asList(null, Arrays.copyOf(t, 7), ordem, assinatura)) {
			try {
				new VerificaTIFF(ruim);
				fail();
			} catch (ConectorException e) {
				assertNotNull(e.getMessage());
			}
		}
	}

	@Test
	public void codigos1_2e5NaoSaoRestaurados() throws Exception {
		byte[] t = tiff(false);
		// proximo2 is the position of IFD 2's next-IFD pointer, found from IFD 2's offset stored
		// at 154.
		int proximo2 = new VerificaTIFF(t).getOffSetIFD(le32(t, 154));
		// The damaged variants are: first IFD offset 0; first IFD offset at the last 2 bytes;
		// first IFD offset 0x80000000, which is negative as an int; and IFD 2 pointing back to IFD
		// 1 at 8.
		byte[][] danificados = { poe32(t, 4, 0), poe32(t, 4, t.length - 2), poe32(t, 4, 0x80000000), poe32(t, proximo2, 8) };
		for (byte[] danificado : danificados) {
			try {
				new VerificaTIFF(danificado).corrigeEstruturaTIFF();
				fail();
			} catch (ConectorException e) {
				assertTrue(e.getMessage().endsWith("O arquivo nao pode ser restaurado."));
			}
		}
	}

	@Test
	public void codigo3CortaAposOUltimoIFDValido() throws Exception {
		byte[] t = tiff(true);
		int proximo2 = new VerificaTIFF(t).getOffSetIFD(le32(t, 154));
		// Um ponteiro para os 2 ultimos bytes tambem fica fora do arquivo.
		assertReparado(new VerificaTIFF(poe32(t, proximo2, t.length - 2)).corrigeEstruturaTIFF(), proximo2 + 4);
		// In both cases a bad pointer after the last IFD is repaired by cutting the file right
		// after that pointer, at proximo2+4, with the pointer set to zero.
		assertReparado(new VerificaTIFF(poe32(t, proximo2, 0x80000000)).corrigeEstruturaTIFF(), proximo2 + 4);
	}

	@Test
	public void codigo4CompletaODiretorioCortado() throws Exception {
		byte[] t = tiff(false);
		int ifd2 = le32(t, 154);
		int proximo2 = new VerificaTIFF(t).getOffSetIFD(ifd2);
		// Corte no ponteiro do proximo IFD e corte no meio das entradas.
		for (int tamanho : new int[] { proximo2 + 2, ifd2 + 2 + 12 * 5 }) {
			// The file is cut in two places: mid-pointer at proximo2+2, and after 5 of IFD 2's 12
			// entries. The check must reject both, and the repair must fill IFD 2 back out to its
			// full size, ending at proximo2+4.
			VerificaTIFF cortado = new VerificaTIFF(Arrays.copyOf(t, tamanho));
			try {
				cortado.verificaEstruturaTIFF();
				fail();
			} catch (ConectorException e) {
				assertTrue(e.getMessage().startsWith("O tamanho dos descritores"));
			}
			assertReparado(cortado.corrigeEstruturaTIFF(), proximo2 + 4);
		}
	}
}
