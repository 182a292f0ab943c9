// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

import stubs.repositorio.Repositorio;

/** Members of a folder item, as handles; addMember / removeMember are stored at once. */
public class DKFolder extends DKSequentialCollection {

	private static String[] pids(DKDDO folder, DKDDO member) throws DKException {
		if (folder == null || member == null)
			throw new DKUsageError("folder and member are required");
		if (folder.getDatastore() == null || !folder.getDatastore().isConnected())
			throw new DKUsageError("datastore not connected");
		String f = folder.getPidObject() == null ? "" : folder.getPidObject().pidString();
		String m = member.getPidObject() == null ? "" : member.getPidObject().pidString();
		if (f.length() == 0 || m.length() == 0)
			throw new DKUsageError("folder and member must be stored items");
		return new String[] { f, m };
	}

	public void addMember(DKDDO folder, DKDDO member) throws DKException {
		String[] p = pids(folder, member);
		if (!Repositorio.get().adicionarMembro(p[0], p[1]))
			throw new DKUsageError("cannot add " + p[1] + " to folder " + p[0]);
		for (Object o : elements)
			if (((DKDDO) o).getPidObject().pidString().equals(p[1]))
				return;
		addElement(new DKDDO(folder.getDatastore(), member.getObjectType(), new DKPidICM(p[1])));
	}

	public void removeMember(DKDDO folder, DKDDO member) throws DKException {
		String[] p = pids(folder, member);
		if (!Repositorio.get().removerMembro(p[0], p[1]))
			throw new DKUsageError(p[1] + " is not in folder " + p[0]);
		for (int i = elements.size() - 1; i >= 0; i--)
			if (((DKDDO) elements.get(i)).getPidObject().pidString().equals(p[1]))
				elements.remove(i);
	}
}
