/* Stand-in for Sun's Jimi image library, written for this project over javax.imageio. */
package com.sun.jimi.core;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Reads any image that javax.imageio reads (TIFF included) and writes JPEG. */
public class Jimi {

	public static ImageProducer getImageProducer(InputStream in) throws JimiException {
		BufferedImage imagem;
		try {
			imagem = ImageIO.read(in);
		} catch (IOException e) {
			throw new JimiException(e.getMessage());
		}
		if (imagem == null) {
			throw new JimiException("Formato de imagem nao reconhecido.");
		}
		return imagem.getSource();
	}

	public static JimiWriter createJimiWriter(String mimeType, OutputStream out) throws JimiException {
		if (!"image/jpeg".equalsIgnoreCase(mimeType)) {
			throw new JimiException("Tipo de saida nao suportado: " + mimeType);
		}
		return new JimiWriter();
	}

}
