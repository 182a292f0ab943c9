/*
 * Keeps resource items in a list in insertion order, so callers can iterate over them, count them
 * or fetch one by zero-based position.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ColecaoItemRecursoSISGD implements ColecaoItemRecurso,
		Serializable {

	ArrayList items;

	/**
	 * capacidade only presizes the list and does not cap it; a negative value makes ArrayList
	 * throw IllegalArgumentException.
	 */
	public ColecaoItemRecursoSISGD(int capacidade) {
		items = new ArrayList(capacidade);

	}

	public Iterator iterator() {
		return items.iterator();
	}

	public ItemRecurso getItemRecurso(int indice) {
		// Any index outside 0..size-1, including -1, yields null instead of an exception; for
		// example, with 3 items, index 3 returns null.
		if (indice > -1 && indice < items.size())
			return (ItemRecurso) items.get(indice);
		else
			return null;
	}

	public int getTotalItens() {
		return items.size();
	}

	public void addItem(ItemRecurso itemRecursoSIGED) {

		items.add(itemRecursoSIGED);

	}

}
