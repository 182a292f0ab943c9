/*
 * Holds one content-manager item as an array of named fields plus its PID, link, folder flag,
 * version number and item type name, each with a getter and setter. Field values are read either
 * by name, ignoring case, or by array position.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;

import java.io.Serializable;

public class ItemRecursoSIGED implements ItemRecurso, Serializable {
	/**
	 * Stays null after the no-argument constructor, and no setter exists, so both getValor methods
	 * then throw NullPointerException.
	 */
	Campo[] campos = null;
	String PID = null;
	String link = null;
	boolean isPasta;
	// Usado para versao de documento
	String numeroVersao = null;
	String nomeItemType = null;

	public ItemRecursoSIGED() {
	}

	public ItemRecursoSIGED(Campo[] campos) {
		this.campos = campos;
	}

	public String getValor(String nomeCampo) throws ConectorException {
		String result = null;
		boolean find = false;
		// Scans every field without stopping, so with duplicate names the last match wins: for
		// fields Nome and NOME, getValor("nome") returns the second one's value; fields with a
		// null name are skipped.
		for (int i = 0; i < campos.length; i++) {
			if (campos[i].getNome() != null) {
				if (campos[i].getNome().equalsIgnoreCase(nomeCampo)) {
					result = campos[i].getValor();
					find = true;
				}
			}
		}

		// A field that is found but whose value is null still yields null here rather than this
		// exception.
		if (!find)
			throw new ConectorException("Campo não existe!");

		return result;
	}

	public String getValor(int indicePropriedade) throws ConectorException {

		// There is no bounds check: an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return campos[indicePropriedade].getValor();
	}

	public Campo[] getCampos() throws ConectorException {
		// Returns the internal array itself, so changes a caller makes to its elements affect this
		// item.
		return this.campos;
	}

	public boolean isPasta() {
		return this.isPasta;
	}

	public void setIsPasta(boolean isPasta) {
		this.isPasta = isPasta;
	}

	public String getNumeroVersao() {
		return numeroVersao;
	}

	public void setNumeroVersao(String numeroVersao) {
		this.numeroVersao = numeroVersao;
	}

	public String getNomeItemType() {
		return this.nomeItemType;
	}

	public void setNomeItemType(String nomeItemType) {
		this.nomeItemType = nomeItemType;
	}

	public String getPID() {
		return this.PID;
	}

	public void setPID(String PID) {
		this.PID = PID;
	}

	public String getLink() {
		return this.link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
