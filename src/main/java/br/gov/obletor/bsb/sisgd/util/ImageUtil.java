/*
 * Converts, merges and packages images in memory. toJPG re-encodes a stream to JPEG using the Jimi
 * library. The three concatenaImagem methods combine several images in different ways: stacked
 * into one JPEG, rendered through a Jasper report to PDF, or stored as entries in a ZIP archive.
 * Each method is static and stateless and returns or writes the resulting bytes.
 */
package br.gov.obletor.bsb.sisgd.util;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ImageUtil {

    /**
     * Converte imagens em JPEG
     * @param source Imagem de origem
     * @param dest Imaged de saida
     * @param quality Qualidade da imagem
     */
    public static void toJPG(InputStream source, OutputStream dest, int quality) throws JimiException {
        try {
            // Sets the JPEG quality before the writer is given its options, so the encoder uses
            // this quality when putImage runs.
            JPGOptions options = new JPGOptions();
            options.setQuality(quality);

	        ImageProducer image = Jimi.getImageProducer(source);
	        JimiWriter writer = Jimi.createJimiWriter(FileMineType.FILE_MINE_TYPE_JPEG,dest);

	        writer.setSource(image);
	        writer.setOptions(options);
	        writer.putImage(dest);
        } catch(JimiException je) {
            // Logs the error to standard error and then rethrows it, so the caller still receives
            // the original JimiException.
            System.err.println("Error: " + je);
            throw je;
        }
    }
    
    
    /**
     * Metodo responsavel por concatenar imagens verticalmente em um JPEG.
     * 
     * @param imagens array de imagens.
     * @return imagem concatenada.
     * @throws IOException
     */
    public static byte[] concatenaImagemJPG(BufferedImage[] imagens) throws IOException {
    	
		SystemLog.debug("ImageUtil - ConcatenaImagemJPG - INICIO");
		

		// The first loop sizes the canvas: the width is the widest image and the height is the sum
		// of all heights. For example, images of 100x50 and 80x30 give a 100x80 canvas.
		int widthImg = 0;
		int widthAnt = 0;
		int heightImg = 0;
		int y = 0;
		int numImagens = imagens.length;
		ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
		
		SystemLog.debug("ImageUtil - ConcatenaImagemJPG - numero de imagens: " + numImagens);
		
		for (int i = 0; i < numImagens; i++) {

			widthImg = imagens[i].getWidth();
			heightImg= heightImg + imagens[i].getHeight();
			if( widthImg > widthAnt) {
				widthAnt = widthImg;
			}
		}
		widthImg = widthAnt;

		// An empty array gives a 0x0 size, and the BufferedImage constructor rejects that with
		// IllegalArgumentException. Areas to the right of narrower images keep the initial pixel
		// value of TYPE_INT_RGB, which is black.
		BufferedImage img = new BufferedImage(widthImg, heightImg,BufferedImage.TYPE_INT_RGB);

		for (int i = 0; i < numImagens; i++) {
			// Each image is drawn at x=0 and y is then advanced by its height. In the example
			// above, the second image starts at y=50.
			img.createGraphics().drawImage(imagens[i], 0, y, null);
			y = y + imagens[i].getHeight();
		}
		ImageIO.write(img,"jpeg",imageBuffer);

		return imageBuffer.toByteArray();
	}
    
    /**
     * 
     * Metodo que retorna uma lista de imagens concatenadas no formato PDF.
     * 
     * @param imagens - lista de imagens capturadas
     * @param pathJasper - Caminho do relatorio jasper
     * @return array de bytes concatenados no formato PDF
     * @throws Exception 
     */
    public static byte[] concatenaImagemPDF(List imagens, String pathJasper) throws Exception {
		
		SystemLog.debug("ImageUtil - ConcatenaImagemPDF - INICIO");
		SystemLog.debug("ImageUtil - ConcatenaImagemPDF - Caminho biblioteças: " + pathJasper);
		SystemLog.debug("ImageUtil - ConcatenaImagemPDF - Quantidades de imagens: " + imagens.size());
		
		try 
		{
			// Carrega Datasource de lista de imagens
			JRBeanCollectionDataSource jrDT = new JRBeanCollectionDataSource(imagens);

			// Seta parametros de titulo e imagens
			Map parametros = new HashMap();
			// The same bean data source is passed both as the "imagens" report parameter and as
			// the main data source below.
			parametros.put("titulo", "Relatórios de imagens - SISGD");
			parametros.put("imagens", jrDT);
			// gera relatorio dos cheques		
			
			return JasperRunManager.runReportToPdf(pathJasper, parametros, jrDT);

		} catch (JRException e) {
			// Wraps the Jasper failure in a plain Exception so that callers only handle one
			// exception type.
			throw new Exception(e);
		} 
	}


    public static byte[] concatenaImagemZIP(HashMap<String, byte[]> arquivos) {
		
		final int TAMANHO_BUFFER = 4098;
		byte dados[] = new byte[TAMANHO_BUFFER]; 
		BufferedInputStream origem = null; 
		ByteArrayInputStream entrada = null; 
		ByteArrayOutputStream destino = null; 
		ZipOutputStream saida = null; 
		ZipEntry entry = null; 
		
		// Entries are written in HashMap iteration order, which is unspecified, and each map key
		// becomes the entry name.
		Set<String> nomes = arquivos.keySet();
		
		try 
		{ 
			
			destino = new ByteArrayOutputStream(); 
			saida = new ZipOutputStream(new BufferedOutputStream(destino)); 
			
			for (String nome : nomes) {
				
				entrada = new ByteArrayInputStream(arquivos.get(nome));
				origem = new BufferedInputStream(entrada, TAMANHO_BUFFER); 

				entry = new ZipEntry(nome); 
				saida.putNextEntry(entry); 
	
				int cont;
				// Copies each file in chunks of up to 4098 bytes until read returns -1.
				while ((cont = origem.read(dados, 0, TAMANHO_BUFFER)) != -1) { 
					saida.write(dados, 0, cont); 
				} 
				origem.close(); 
				
				
			}

			// Closing the ZIP stream writes the archive's central directory and flushes the
			// buffered stream into destino. It must happen before toByteArray, or the archive
			// would be incomplete.
			saida.close(); 
		} 
		catch (Exception ex) 
		{ 
			// The exception is only printed and is not rethrown, so the method still returns
			// whatever bytes destino holds at that point.
			ex.printStackTrace(); 
		} 
		       
		return destino.toByteArray();
    	
	}
}
