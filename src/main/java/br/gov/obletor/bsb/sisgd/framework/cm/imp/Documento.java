/*
 * Holds a retrieved document's MIME type, content bytes and annotation bytes as plain serializable
 * fields. getInputStream wraps the content for readers that need a stream, such as the ZIP check
 * in ConectorLocalTest, and the annotation stays null until one is written.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Conteudo de um documento recuperado: tipo (mime), bytes e bytes da anotacao.
 */
public class Documento implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipoDocumento;
	private byte[] stream;
	private byte[] streamAnotacao;

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public byte[] getStream() {
		return stream;
	}

	public void setStream(byte[] stream) {
		this.stream = stream;
	}

	public byte[] getStreamAnotacao() {
		return streamAnotacao;
	}

	public void setStreamAnotacao(byte[] streamAnotacao) {
		this.streamAnotacao = streamAnotacao;
	}

	/**
	 * Each call builds a new stream positioned at the first byte of the stored array; a null array
	 * makes the ByteArrayInputStream constructor throw NullPointerException.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(stream);
	}

}
