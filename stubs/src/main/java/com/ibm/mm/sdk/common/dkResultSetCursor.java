// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

import java.util.ArrayList;
import java.util.List;

/** Cursor over query results; valid while items remain to fetch. */
public class dkResultSetCursor {
	private final List<DKDDO> items;
	private int next;

	public dkResultSetCursor(List<DKDDO> items) {
		this.items = new ArrayList<DKDDO>(items);
	}

	public int cardinality() {
		return items.size();
	}

	public boolean isValid() {
		return next < items.size();
	}

	/** The next item, or null past the end. */
	public DKDDO fetchNext() {
		return next < items.size() ? items.get(next++) : null;
	}

	public void destroy() {
		items.clear();
		next = 0;
	}
}
