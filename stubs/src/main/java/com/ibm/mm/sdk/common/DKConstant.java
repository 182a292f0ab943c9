// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

public interface DKConstant {
	short ITEM_DOCUMENT = 1;
	short ITEM_FOLDER = 2;
	int LOB_BASE = 128;
	int LOB_ANNOTATION = 8;
	short QUERY_XPATH = 7;
	int NEW_VERSION = 2;
	int PROTOCOL_XDO = 12;
}
