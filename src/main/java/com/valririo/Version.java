/*
 * Holds one version record as seven String fields with plain getters and setters; all of them
 * start as null.
 */
package com.valririo;

public class Version {
	private String edition;
	/**
	 * force and count are Strings, not a boolean or a number, so any check against them is a
	 * string comparison or a parse that the caller does and must guard for null.
	 */
	private String force;
	private String url;
	private String info;
	private String count;
	private String desc;
	private String resolution;
	public String getCount() {
		return count;
	}
	public String getDesc() {
		return desc;
	}
	public String getEdition() {
		return edition;
	}
	public String getForce() {
		return force;
	}
	public String getInfo() {
		return info;
	}
	public String getResolution() {
		return resolution;
	}
	public String getUrl() {
		return url;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public void setForce(String force) {
		this.force = force;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
