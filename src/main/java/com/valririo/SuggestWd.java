/*
 * Holds a single tvName string with a getter and setter; it starts as null.
 */
package com.valririo;

public class SuggestWd {
	private String tvName;

	public String getTvName() {
		return tvName;
	}

	public void setTvName(String tvName) {
		this.tvName = tvName;
	}
}
