/*
 * Serializable record of one download entry, holding progress counters, totals, a remote URL and a
 * local path, each with a plain getter and setter. It declares a fixed serialVersionUID, so
 * earlier serialized instances stay readable after compatible field changes as long as that
 * constant is kept. Every boxed field starts as null, and the one primitive field starts at 0.
 */
package com.valririo;

import java.io.Serializable;

public class Preload implements Serializable {
	/**
	 * Changing this constant makes any earlier serialized Preload fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1845746219839416258L;
	/**
	 * These wrapper fields read as null until set, so unboxing a getter result before the matching
	 * setter runs throws NullPointerException.
	 */
	private Long _id;
	private Integer loadCurrentByte; //下载进度
	private Integer loadCurrentDuration; //下载剧集进度
	private Integer loading; //正在下载
	private Integer loadFinish; //下载完成
	private String loadLocalPath; //本地路径
	private Long loadPlayId; //视频id
	private String loadPlayTitle; //标题
	private Integer loadSumByte; //总长度
	private Integer loadSumDuration; //总剧集数
	private String loadUrl; //url
	private Integer newPostion; //播放到第几集
	/**
	 * Java allows these accessors to refer to oldCurrentByte even though the field is declared
	 * below them.
	 */
	public int getOldCurrentByte() {
		return oldCurrentByte;
	}
	public void setOldCurrentByte(int oldCurrentByte) {
		this.oldCurrentByte = oldCurrentByte;
	}

	/**
	 * oldCurrentByte is public, so it can be changed directly as well as through its accessors; as
	 * a primitive int it starts at 0 and can never be null, unlike the boxed fields above.
	 */
	public int oldCurrentByte = 0; //newPostion集的播放进度
	public Integer getLoadCurrentByte() {
		return loadCurrentByte;
	}
	public Integer getLoadCurrentDuration() {
		return loadCurrentDuration;
	}
	public Integer getLoadFinish() {
		return loadFinish;
	}
	public String getLoadLocalPath() {
		return loadLocalPath;
	}
	public Long getLoadPlayId() {
		return loadPlayId;
	}
	public String getLoadPlayTitle() {
		return loadPlayTitle;
	}
	public Integer getLoadSumByte() {
		return loadSumByte;
	}
	public Integer getLoadSumDuration() {
		return loadSumDuration;
	}
	public String getLoadUrl() {
		return loadUrl;
	}
	public Integer getLoading() {
		return loading;
	}

	public Integer getNewPostion() {
		return newPostion;
	}
	
	public Long get_id() {
		return _id;
	}
	public void setLoadCurrentByte(Integer loadCurrentByte) {
		this.loadCurrentByte = loadCurrentByte;
	}
	public void setLoadCurrentDuration(Integer loadCurrentDuration) {
		this.loadCurrentDuration = loadCurrentDuration;
	}
	public void setLoadFinish(Integer loadFinish) {
		this.loadFinish = loadFinish;
	}
	public void setLoadLocalPath(String loadLocalPath) {
		this.loadLocalPath = loadLocalPath;
	}
	public void setLoadPlayId(Long loadPlayId) {
		this.loadPlayId = loadPlayId;
	}
	public void setLoadPlayTitle(String loadPlayTitle) {
		this.loadPlayTitle = loadPlayTitle;
	}
	public void setLoadSumByte(Integer loadSumByte) {
		this.loadSumByte = loadSumByte;
	}
	public void setLoadSumDuration(Integer loadSumDuration) {
		this.loadSumDuration = loadSumDuration;
	}
	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}
	public void setLoading(Integer loading) {
		this.loading = loading;
	}

	public void setNewPostion(Integer newPostion) {
		this.newPostion = newPostion;
	}
	public void set_id(Long _id) {
		this._id = _id;
	}
	
}
