package br.gov.obletor.bsb.sisgd.framework.cm;

import java.util.Iterator;

public interface ColecaoItemRecurso {

	public Iterator iterator();

	/**
	 * 
	 * @param i    posicao do item na colecao
	 */
	public ItemRecurso getItemRecurso(int i);

	public int getTotalItens();

}//end ColecaoItemRecurso
