// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

/** A content part (ICMBASE or ICMANNOTATION) of a document, stored with its item. */
public class DKLobICM extends DKDDO implements dkXDO {
	private String mimeType;
	private byte[] content;
	private int partNumber;

	public DKLobICM(dkDatastore datastore, String objectType, DKPid pid) {
		super(datastore, objectType, pid);
	}

	@Override
	public int protocol() {
		return DKConstant.PROTOCOL_XDO;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	/** The content came with the item: nothing to fetch. */
	@Override
	public void retrieve(int options) throws DKException {
	}

	public void prefetchContent() throws DKException {
	}

	@Override
	public void add() throws DKException {
		throw new DKUsageError("a part is stored through its item");
	}

	@Override
	public void update(int options) throws DKException {
		throw new DKUsageError("a part is stored through its item");
	}

	@Override
	public void del() throws DKException {
		throw new DKUsageError("a part is stored through its item");
	}
}
