/*
 * View of one item returned by Conector lookups: field values by name or position, PID, link and
 * folder flag, plus a settable version number and item type name.
 */
package br.gov.obletor.bsb.sisgd.framework.cm;

public interface ItemRecurso {

	/**
	 * 
	 * @param nomeCampo    nomeCampo
	 */
	public String getValor(String nomeCampo) throws ConectorException;


	/**
	 * 
	 * @param numeroCampo    numeroCampo
	 */
	public String getValor(int numeroCampo) throws ConectorException;

	public Campo[] getCampos() throws ConectorException;

	public boolean isPasta();

	public String getPID();

	public String getLink();

	public String getNumeroVersao();
	
	public void setNumeroVersao(String numeroVersao);
	
	public String getNomeItemType();

	public void setNomeItemType(String nome);
	
}//end ItemRecurso
