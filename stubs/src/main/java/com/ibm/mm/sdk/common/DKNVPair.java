// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public class DKNVPair {
	private final String name;
	private final Object value;

	public DKNVPair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/** Value of the named option (ignoring case) in an options array, or null. */
	public static Object find(DKNVPair[] options, String name) {
		if (options != null)
			for (DKNVPair p : options)
				if (p != null && p.name != null && p.name.equalsIgnoreCase(name))
					return p.value;
		return null;
	}
}
