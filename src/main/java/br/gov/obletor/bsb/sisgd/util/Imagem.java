/*
 * Holds a single untyped object reference, set by constructor or setter and read back.
 */
package br.gov.obletor.bsb.sisgd.util;

public class Imagem {
	
	private Object img;
	
	public Imagem(){
		
	}
	
	public Imagem(Object img){
		
		this.img=img;
	}

	public Object getImg() {
		return img;
	}

	public void setImg(Object img) {
		this.img = img;
	}

	

}
