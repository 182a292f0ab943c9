// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.edms.od;

/** Search criterion of one folder field: operator 1024 is "between" (inclusive, on text); any other is equality. */
public class ODCriteria {
	public static final int BETWEEN = 1024;

	private final String name;
	private int operator;
	private String value1;
	private String value2;

	ODCriteria(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public void setSearchValue(String value) {
		value1 = value;
		value2 = null;
	}

	public void setSearchValues(String value1, String value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	boolean hasValue() {
		return (value1 != null && value1.trim().length() > 0) || (value2 != null && value2.trim().length() > 0);
	}

	boolean matches(String field) {
		if (field == null)
			return false;
		String x = field.trim();
		String lo = value1 == null ? "" : value1.trim();
		if (operator != BETWEEN)
			return x.equals(lo);
		String hi = value2 == null ? lo : value2.trim();
		return x.compareTo(lo) >= 0 && x.compareTo(hi) <= 0;
	}
}
