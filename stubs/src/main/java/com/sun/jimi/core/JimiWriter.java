/* Stand-in for Sun's Jimi image library, written for this project over javax.imageio. */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Writes the source image as JPEG at the options' quality. */
public class JimiWriter {

	private BufferedImage imagem;
	private JPGOptions options = new JPGOptions();

	public void setSource(ImageProducer producer) throws JimiException {
		PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels()) {
				throw new JimiException("Nao foi possivel ler a imagem.");
			}
		} catch (InterruptedException e) {
			throw new JimiException(e.getMessage());
		}
		int largura = grabber.getWidth();
		imagem = new BufferedImage(largura, grabber.getHeight(), BufferedImage.TYPE_INT_RGB);
		imagem.setRGB(0, 0, largura, grabber.getHeight(), (int[]) grabber.getPixels(), 0, largura);
	}

	public void setOptions(JPGOptions options) {
		this.options = options;
	}

	public void putImage(OutputStream out) throws JimiException {
		if (imagem == null) {
			throw new JimiException("Nenhuma imagem informada.");
		}
		// This stub always encodes JPEG, while the real Jimi writer encodes in the format chosen
		// by the MIME type it was created for.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try {
			ImageOutputStream saida = ImageIO.createImageOutputStream(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(options.getQuality() / 100f);
			writer.setOutput(saida);
			writer.write(null, new IIOImage(imagem, null, null), param);
			saida.flush();
		} catch (IOException e) {
			throw new JimiException(e.getMessage());
		} finally {
			writer.dispose();
		}
	}

}
