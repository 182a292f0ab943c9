// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.edms.od;

import stubs.repositorio.Repositorio;

public class ODHit {
	private final ODServer server;
	private final Repositorio.DocumentoOD doc;

	ODHit(ODServer server, Repositorio.DocumentoOD doc) {
		this.server = server;
		this.doc = doc;
	}

	public String getDocId() {
		return doc.docId;
	}

	/** The field's value (name ignoring case), or null for a field the folder lacks. */
	public String getDisplayValue(String field) {
		return doc.valor(field);
	}

	public String getMimeType() {
		return doc.mime;
	}

	/** The content file's bytes. */
	public byte[] getDocument() throws Exception {
		server.check();
		return doc.conteudo();
	}
}
