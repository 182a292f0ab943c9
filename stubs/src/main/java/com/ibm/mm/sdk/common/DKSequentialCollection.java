// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

import java.util.ArrayList;
import java.util.List;

public class DKSequentialCollection implements dkCollection {
	protected final List<Object> elements = new ArrayList<Object>();

	private final class Iter implements dkIterator {
		int next;

		DKSequentialCollection outer() {
			return DKSequentialCollection.this;
		}

		public boolean more() {
			return next < elements.size();
		}

		public Object next() {
			if (!more())
				throw new java.util.NoSuchElementException();
			return elements.get(next++);
		}
	}

	public int cardinality() {
		return elements.size();
	}

	public dkIterator createIterator() {
		return new Iter();
	}

	public void addElement(Object o) {
		elements.add(o);
	}

	/** Removes the element given by the iterator's last next(); the iterator goes on with the following one. */
	public void removeElementAt(dkIterator where) {
		Iter it = where instanceof Iter ? (Iter) where : null;
		if (it == null || it.outer() != this || it.next == 0)
			throw new IllegalArgumentException("iterator is not positioned on an element of this collection");
		elements.remove(--it.next);
	}
}
