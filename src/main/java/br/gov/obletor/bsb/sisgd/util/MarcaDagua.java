package br.gov.obletor.bsb.sisgd.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Stacks an image above an optional back side, then overlays an optional watermark and text, and
 * writes the result as JPEG.
 */
public class MarcaDagua {

	private String imagem;
	private URL url;
	private InputStream input;
	private BufferedImage versoImagem;
	private BufferedImage marcaDagua;
	private String texto;
	
	public MarcaDagua (String pathImagem){
		this.imagem = pathImagem;
	}
	
	public MarcaDagua (URL url){
		this.url = url;
	}
	
	/**
	 * A stream source is consumed by the first carregaImagemFinal call.
	 */
	public MarcaDagua (InputStream input){
		this.input = input;
	}
	
	public void setVersoImagem(String versoImagem) throws IOException{
		this.versoImagem = ImageIO.read (new File(versoImagem));
	}
	
	public void setVersoImagem(URL versoImagem) throws IOException{
		this.versoImagem = ImageIO.read (versoImagem);
	}
	
	public void setVersoImagem(InputStream versoImagem) throws IOException{
		this.versoImagem = ImageIO.read (versoImagem);
	}
	
	public void setMarcaDagua(String marcaDagua) throws IOException{
		this.marcaDagua = ImageIO.read (new File(marcaDagua));
	}
	
	public void setMarcaDagua(URL marcaDagua) throws IOException{
		this.marcaDagua = ImageIO.read (marcaDagua);
	}
	
	public void setMarcaDagua(InputStream marcaDagua) throws IOException{
		this.marcaDagua = ImageIO.read (marcaDagua);
	}
	
	public void setTexto(String texto){
		this.texto = texto;
	}
	
	public void carregaImagemFinal(OutputStream out)
	throws IOException{
		
		/* Permite a leitura da imagem original com 3 origens possiveis:
		 * stream, URL ou arquivo local. */
		BufferedImage img;
		// A stream wins over a URL, and a URL over a file path. ImageIO.read returns null for an
		// unreadable format, which then fails at getWidth.
		if(this.input!=null){
			img = ImageIO.read (input);
		} else if(this.url!=null) {
			img = ImageIO.read (url);	
		} else {
			img = ImageIO.read (new File(this.imagem));
		}
		
		int larguraImagem = 0;
		int alturaImagem = 0;
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		
		if (this.versoImagem!=null){
			
			int imgVersoWidth = this.versoImagem.getWidth();
			int imgVersoHeight = this.versoImagem.getHeight();
			
			// The canvas is as wide as the wider image and as tall as both together: an 800x600
			// front and a 700x400 back give 800x1000. Uncovered pixels stay black.
			larguraImagem = this.verificaValores(imgWidth, imgVersoWidth);
			alturaImagem =imgHeight+imgVersoHeight;
		} else {
			
			larguraImagem = imgWidth;
			alturaImagem = imgHeight;
		}
		
		//cria uma imagem que é a soma da imagem original com o verso da imagem
		BufferedImage newImg = new BufferedImage(larguraImagem, alturaImagem, BufferedImage.TYPE_INT_RGB);
		Graphics g = newImg.getGraphics();
		
		//carrega na nova imagem a imagem original na parte superior da imagem
		g.drawImage(img, 0, 0 , null);
		if (this.versoImagem!=null){
			//carrega na nova imagem o verso da imagem logo abaixo da imagem original
			g.drawImage(this.versoImagem,0 , imgHeight, null);
		}
		
		if (this.marcaDagua!=null){
			//carrega a marca d'agua de acordo com o tamanho da nova imagem
			int xMarca = larguraImagem-this.marcaDagua.getWidth()-10;
			int yMarca = alturaImagem-this.marcaDagua.getHeight()-10;
			g.drawImage(this.marcaDagua, xMarca, yMarca, null);
		}
		
		// Null or empty text is skipped. The y of 20 is the text baseline, so the text sits just
		// below the top edge.
		if (this.texto!=null && !this.texto.equals("")){
			//adiciona texto fixo no canto superior esquerdo da imagem
			g.drawString(texto, 10, 20);
		}
		
		// The caller owns and closes out. The boolean from write, which is false when no JPG
		// writer exists, is ignored.
		ImageIO.write(newImg, "JPG", out);
		g.dispose();
		
	}
	
	/**
	 * Returns the larger value, and valor2 on a tie.
	 */
	private int verificaValores(int valor1, int valor2){
		if (valor1>valor2){
			return valor1;
		}
		return valor2;
	}
	
	
	
}
