// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public interface DKConstantOD extends DKConstant {
	short QUERY_SQL = 4;
	int BETWEEN = 1024;
}
