/* Stand-in for Sun's Jimi image library, written for this project over javax.imageio. */
package com.sun.jimi.core;

public class JimiException extends Exception {

	private static final long serialVersionUID = 1L;

	public JimiException(String mensagem) {
		super(mensagem);
	}

}
