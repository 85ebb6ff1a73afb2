/*
 * Serializable record of a title, an int video id and a date kept as a plain string; the id reads
 * 0 until setTvVideoId is called, and fields change only through setters.
 */
package com.valririo;

import java.io.Serializable;

public class History implements Serializable {

	private String title;

	private int tvVideoId;

	private String historyDate;

	public String getHistoryDate() {
		return historyDate;
	}

	public String getTitle() {
		return title;
	}

	public int getTvVideoId() {
		return tvVideoId;
	}

	public void setHistoryDate(String historyDate) {
		this.historyDate = historyDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTvVideoId(int tvVideoId) {
		this.tvVideoId = tvVideoId;
	}

}
