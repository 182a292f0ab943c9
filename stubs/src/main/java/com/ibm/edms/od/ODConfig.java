// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.edms.od;

public class ODConfig {
	public ODConfig() {
	}
}
