/*
 * A plain holder for a category's numeric id and name. It is filled through setters and read
 * through getters, with no checks on either value.
 */
package com.valririo;

/**
 * One category of the video service: its id and its name.
 */
public class Category {
	private int typeId;
	private String typeName;
	public int getTypeId() {
		return typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
