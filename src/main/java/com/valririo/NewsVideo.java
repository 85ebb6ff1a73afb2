/*
 * Serializable holder for one news video record, with a plain getter and setter for each private
 * field and no validation, copying or derived values, so a read returns exactly what was last set.
 * Most String fields start as empty strings and every numeric field starts at zero, so a fresh
 * instance yields "" or 0 for them instead of null; only des and _cmsId have no initializer and
 * read as null until set.
 */
package com.valririo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class shape;
 * adding, removing or retyping a field changes it and stops earlier serialized instances from
 * being read back.
 */
public class NewsVideo implements Serializable{
	/**
	 * Unlike the other text fields, des has no initializer, so getDes returns null until setDes is
	 * called.
	 */
	private String des;
	private String _bigPic = "";
	private String _cmsId;
	private String _flvUrl = "";
	private long _id = 0;
	private String _keyword = "";
	private long _kindId = 0;
	private String _kindName = "";
	private String _media = "";
	private String _mp4Url = "";
	private int _playNum = 0;
	private String _smallPic = "";
	/**
	 * _timeLength has no initializer but, as an int, still starts at 0 like the explicitly zeroed
	 * counters.
	 */
	private int _timeLength;
	private long _topicId = 0;
	private long _tvnewsId = 0;
	private String _upTime = "";
	private int _videoOrder = 0;
	private String _videoTitle = "";
	
	public String getDes() {
		return des;
	}
	public String get_bigPic() {
		return _bigPic;
	}
	public String get_cmsId() {
		return _cmsId;
	}
	public String get_flvUrl() {
		return _flvUrl;
	}
	public long get_id() {
		return _id;
	}
	public String get_keyword() {
		return _keyword;
	}
	public long get_kindId() {
		return _kindId;
	}
	public String get_kindName() {
		return _kindName;
	}
	public String get_media() {
		return _media;
	}
	public String get_mp4Url() {
		return _mp4Url;
	}
	public int get_playNum() {
		return _playNum;
	}
	public String get_smallPic() {
		return _smallPic;
	}
	public int get_timeLength() {
		return _timeLength;
	}
	public long get_topicId() {
		return _topicId;
	}
	public long get_tvnewsId() {
		return _tvnewsId;
	}
	public String get_upTime() {
		return _upTime;
	}
	public int get_videoOrder() {
		return _videoOrder;
	}
	public String get_videoTitle() {
		return _videoTitle;
	}
	public void setDes(String des) {
		this.des = des;
	}
	/**
	 * Setters store the argument unchanged, so passing null to a String setter replaces the
	 * empty-string default, and the matching getter then returns null.
	 */
	public void set_bigPic(String bigPic) {
		this._bigPic = bigPic;
	}
	public void set_cmsId(String cmsId) {
		this._cmsId = cmsId;
	}
	public void set_flvUrl(String flvUrl) {
		this._flvUrl = flvUrl;
	}
	public void set_id(long id) {
		this._id = id;
	}
	public void set_keyword(String keyword) {
		this._keyword = keyword;
	}
	public void set_kindId(long kindId) {
		this._kindId = kindId;
	}
	public void set_kindName(String kindName) {
		this._kindName = kindName;
	}
	public void set_media(String media) {
		this._media = media;
	}
	public void set_mp4Url(String mp4Url) {
		this._mp4Url = mp4Url;
	}
	public void set_playNum(int playNum) {
		this._playNum = playNum;
	}
	public void set_smallPic(String smallPic) {
		this._smallPic = smallPic;
	}
	public void set_timeLength(int timeLength) {
		this._timeLength = timeLength;
	}
	public void set_topicId(long topicId) {
		this._topicId = topicId;
	}
	public void set_tvnewsId(long tvnewsId) {
		this._tvnewsId = tvnewsId;
	}
	public void set_upTime(String upTime) {
		this._upTime = upTime;
	}
	public void set_videoOrder(int videoOrder) {
		this._videoOrder = videoOrder;
	}
	public void set_videoTitle(String videoTitle) {
		this._videoTitle = videoTitle;
	}
	
}
