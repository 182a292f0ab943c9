// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

/** The parts (DKLobICM) of a document. */
public class DKParts extends DKSequentialCollection {
}
