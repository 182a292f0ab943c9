// Stand-in for the IBM content API, written for this project's tests (only what the library calls).
package com.ibm.mm.sdk.common;

import java.util.ArrayList;
import java.util.List;

/** A data object: numbered data items (from 1), an object type, a pid and the item-type property. */
public class DKDDO implements dkDataObjectBase {
	public static final String ITEM_TYPE_PROPERTY = "item-type";

	private final dkDatastore datastore;
	private String objectType;
	private DKPid pid;
	private short itemType;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public DKDDO(dkDatastore datastore, String objectType, DKPid pid) {
		this.datastore = datastore;
		this.objectType = objectType;
		this.pid = pid;
	}

	public dkDatastore getDatastore() {
		return datastore;
	}

	public int protocol() {
		return 0;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public DKPid getPidObject() {
		return pid;
	}

	public void setPidObject(DKPid pid) {
		this.pid = pid;
	}

	/** 1 document, 2 folder, 0 neither. */
	public void setItemType(short itemType) {
		this.itemType = itemType;
	}

	public short propertyId(String name) {
		return ITEM_TYPE_PROPERTY.equalsIgnoreCase(name) ? (short) 1 : (short) 0;
	}

	public Object getProperty(short id) {
		if (id != 1)
			throw new IllegalArgumentException("no property " + id);
		return Short.valueOf(itemType);
	}

	// ---- data items

	public void clearData() {
		names.clear();
		values.clear();
	}

	/** Appends a data item and gives its number. */
	public short addData(String name, Object value) {
		names.add(name);
		values.add(value);
		return (short) names.size();
	}

	public short dataCount() {
		return (short) names.size();
	}

	public short dataId(String name) {
		for (int i = 0; i < names.size(); i++)
			if (names.get(i).equals(name))
				return (short) (i + 1);
		for (int i = 0; i < names.size(); i++)
			if (names.get(i).equalsIgnoreCase(name))
				return (short) (i + 1);
		return 0;
	}

	/** The name space ("ATTR") is not told apart. */
	public short dataId(String nameSpace, String name) {
		return dataId(name);
	}

	public String getDataName(short id) {
		return names.get(check(id));
	}

	public Object getData(short id) {
		return values.get(check(id));
	}

	public void setData(short id, Object value) {
		values.set(check(id), value);
	}

	private int check(short id) {
		if (id < 1 || id > names.size())
			throw new IllegalArgumentException("no data item " + id + " (" + names.size() + " items)");
		return id - 1;
	}

	// ---- persistence, done by the datastore

	private dkDatastore ds() throws DKException {
		if (datastore == null)
			throw new DKUsageError("data object has no datastore");
		return datastore;
	}

	public void add() throws DKException {
		ds().addObject(this);
	}

	public void retrieve() throws DKException {
		retrieve(0);
	}

	public void retrieve(int options) throws DKException {
		ds().retrieveObject(this, options);
	}

	public void update() throws DKException {
		update(0);
	}

	/** Option 2 stores a new version where the item type has version control. */
	public void update(int options) throws DKException {
		ds().updateObject(this, options);
	}

	public void del() throws DKException {
		ds().deleteObject(this);
	}

	@Override
	public String toString() {
		return objectType + "(" + (pid == null ? "" : pid.pidString()) + ")";
	}
}
