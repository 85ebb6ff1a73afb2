/*
 * Plain holder for one segment: a duration, a milli value and two URL strings, each with a getter
 * and setter.
 */
package com.valririo;

public class Segment {
	/**
	 * duration and milli are primitive ints that start at 0, while both URL fields start as null.
	 */
	private int duration;
	private String lowUrl;
	private int milli;
	private String url;
	public int getDuration() {
		return duration;
	}
	public String getLowUrl() {
		return lowUrl;
	}
	public int getMilli() {
		return milli;
	}
	public String getUrl() {
		return url;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setLowUrl(String lowUrl) {
		this.lowUrl = lowUrl;
	}
	public void setMilli(int milli) {
		this.milli = milli;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
