/*
 * Serializable record of one playable item, used as the element type of Video's detail list,
 * holding several URL strings, sizes, lengths and ids, each with a plain getter and setter. No
 * field is initialized, validated or derived from another, so every getter returns null until set.
 * It declares no serialVersionUID, so the runtime derives one from the field layout, and changing
 * the fields changes it.
 */
package com.valririo;

import java.io.Serializable;

public class VideoDetail implements Serializable {
	private String bigPic;
	private Integer commentNum;
	private String des;
	/**
	 * fileSize and timeLength are Longs, while splitFileSize and splitTimeLength are Strings;
	 * nothing here keeps the split values consistent with the totals, and parsing the String forms
	 * is left to the caller.
	 */
	private Long fileSize;
	/**
	 * id, playId, videoId and tvVideoId are separate Long fields, and no link between them is
	 * enforced.
	 */
	private Long id;
	/**
	 * ipLimit is a boxed Integer, so an unset value reads as null rather than 0, and unboxing it
	 * then throws NullPointerException.
	 */
	private Integer ipLimit;
	/**
	 * lowUrl, mobileUrl, singleUrl and url are four independent fields; nothing here chooses
	 * between them or falls back when one is null.
	 */
	private String lowUrl;
	private String mobileUrl;
	private Long playId;
	private Long playNum;
	/**
	 * playOrder and vorder are both Integers stored independently, so setting one leaves the other
	 * unchanged.
	 */
	private Integer playOrder;
	private String singleUrl;
	private String smallPic;
	private String splitFileSize;
	private String splitTimeLength;
	private Long timeLength;
	private String topicId;
	private Long tvVideoId;
	private Long typeId;
	private String typeName;
	private String upTime;
	private String url;
	private Long videoId;
	private String videoTitle;
	private Integer vorder;
	
	public String getBigPic() {
		return bigPic;
	}
	
	public Integer getCommentNum() {
		return commentNum;
	}
	
	public String getDes() {
		return des;
	}
	
	public Long getFileSize() {
		return fileSize;
	}
	
	public Long getId() {
		return id;
	}
	
	public Integer getIpLimit() {
		return ipLimit;
	}
	
	public String getLowUrl() {
		return lowUrl;
	}
	
	public String getMobileUrl() {
		return mobileUrl;
	}
	
	public Long getPlayId() {
		return playId;
	}
	
	public Long getPlayNum() {
		return playNum;
	}
	
	public Integer getPlayOrder() {
		return playOrder;
	}
	
	public String getSingleUrl() {
		return singleUrl;
	}
	
	public String getSmallPic() {
		return smallPic;
	}
	
	public String getSplitFileSize() {
		return splitFileSize;
	}
	
	public String getSplitTimeLength() {
		return splitTimeLength;
	}
	
	public Long getTimeLength() {
		return timeLength;
	}
	
	public String getTopicId() {
		return topicId;
	}
	
	public Long getTvVideoId() {
		return tvVideoId;
	}
	
	public Long getTypeId() {
		return typeId;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public String getUpTime() {
		return upTime;
	}
	
	public String getUrl() {
		return url;
	}
	
	public Long getVideoId() {
		return videoId;
	}
	
	public String getVideoTitle() {
		return videoTitle;
	}
	
	public Integer getVorder() {
		return vorder;
	}
	
	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}
	
	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}
	
	public void setDes(String des) {
		this.des = des;
	}
	
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setIpLimit(Integer ipLimit) {
		this.ipLimit = ipLimit;
	}
	
	public void setLowUrl(String lowUrl) {
		this.lowUrl = lowUrl;
	}
	
	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}
	
	public void setPlayId(Long playId) {
		this.playId = playId;
	}
	
	public void setPlayNum(Long playNum) {
		this.playNum = playNum;
	}
	
	public void setPlayOrder(Integer playOrder) {
		this.playOrder = playOrder;
	}
	
	public void setSingleUrl(String singleUrl) {
		this.singleUrl = singleUrl;
	}
	
	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}
	
	public void setSplitFileSize(String splitFileSize) {
		this.splitFileSize = splitFileSize;
	}
	
	public void setSplitTimeLength(String splitTimeLength) {
		this.splitTimeLength = splitTimeLength;
	}
	
	public void setTimeLength(Long timeLength) {
		this.timeLength = timeLength;
	}
	
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	
	public void setTvVideoId(Long tvVideoId) {
		this.tvVideoId = tvVideoId;
	}
	
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}
	
	/**
	 * Like every setter here, this stores the value unchanged, so null or an empty string is
	 * accepted and returned as is by getUrl.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}
	
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
	
	public void setVorder(Integer vorder) {
		this.vorder = vorder;
	}

}
