/*
 * Serializable record of a title, an int video id, a date held as an unparsed string and an int
 * category id, all set and read through plain accessors; both int fields read 0 until their
 * setters are called.
 */
package com.valririo;

import java.io.Serializable;

public class Collect implements Serializable{

	private String title;

	private int tvVideoId;

	private String collectDate;

	private int categoryId;

	public int getCategoryId() {
		return categoryId;
	}

	public String getCollectDate() {
		return collectDate;
	}

	public String getTitle() {
		return title;
	}

	public int getTvVideoId() {
		return tvVideoId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTvVideoId(int tvVideoId) {
		this.tvVideoId = tvVideoId;
	}

}
