/*
 * Serializable description of one show or program, holding display text, image variants, counts,
 * classification ids and a list of VideoDetail entries, each with a direct getter and setter.
 * Nothing is initialized or validated, so every getter returns null until set. No logic links
 * related fields, such as total and the size of videoDetailList, or categoryId and typeId. Because
 * no serialVersionUID is declared, the runtime derives one from the class shape, and changing the
 * fields alters it.
 */
package com.valririo;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {
	private String area; //地区
	private String bigPic; //大图
	private Long categoryId; //分类id
	private String categoryName; //分类名称
	/**
	 * commentNum, total, tvYear and the other counters are boxed, so unboxing them while unset
	 * throws NullPointerException.
	 */
	private Integer commentNum; //评论数量
	private String des;  //描述
	private String director; //导演
	private Integer homeflag;
	private String horBigPic; //横的大图
	private String horSmallPic; //横的小图
	/**
	 * id and tvVideoId are separate Long fields; setting one never changes the other.
	 */
	private Long id; //id
	private String keyword;
	private String lastTitle; //最近一集名称
	private String mainActor; //主演
	private String mobileUrl;
	private Integer only; 
	private Long playNum; //播放次数
	/**
	 * score is a Float, so it can hold a fraction and is null until set.
	 */
	private Float score; //评分
	private String smallPic; //小图
	private String source;
	/**
	 * subjectId and topicId are Strings while most other ids here are Longs, so comparing them
	 * with numeric ids needs a conversion by the caller.
	 */
	private String subjectId; //专辑id
	private String subjectTitle;
	/**
	 * timeLength is a Long here but an int in NewsVideo, so copying between the two needs a null
	 * check and a narrowing cast.
	 */
	private Long timeLength; //时长
	private String topicId;
	private Integer total; //集数
	private Long tvVideoId; 
	private Integer tvYear; //年份
	private Long typeId; //分类id
	private String typeName; //分类名称
	private String typeNames; //类型
	private String upTime;
	private Integer uselessFlag;
	private Integer vcount;
	private String verBigPic; //竖的大图
	/**
	 * The elements are VideoDetail, which implements Serializable; serializing a Video also needs
	 * the List object itself to be serializable.
	 */
	private List<VideoDetail> videoDetailList; //节目列表
	/**
	 * videoOrder and vorder are independent fields, and no code keeps them in step.
	 */
	private Integer videoOrder; //节目顺序
	private Integer vorder;
	public String getArea() {
		return area;
	}
	public String getBigPic() {
		return bigPic;
	}
	public Long getCategoryId() {
		return categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public Integer getCommentNum() {
		return commentNum;
	}
	public String getDes() {
		return des;
	}
	public String getDirector() {
		return director;
	}
	public Integer getHomeflag() {
		return homeflag;
	}
	public String getHorBigPic() {
		return horBigPic;
	}
	public String getHorSmallPic() {
		return horSmallPic;
	}
	public Long getId() {
		return id;
	}
	public String getKeyword() {
		return keyword;
	}
	public String getLastTitle() {
		return lastTitle;
	}
	public String getMainActor() {
		return mainActor;
	}
	
	public String getMobileUrl() {
		return mobileUrl;
	}
	public Integer getOnly() {
		return only;
	}
	public Long getPlayNum() {
		return playNum;
	}
	public Float getScore() {
		return score;
	}
	public String getSmallPic() {
		return smallPic;
	}
	public String getSource() {
		return source;
	}
	public String getSubjectId() {
		return subjectId;
	}
	public String getSubjectTitle() {
		return subjectTitle;
	}
	public Long getTimeLength() {
		return timeLength;
	}
	public String getTopicId() {
		return topicId;
	}
	public Integer getTotal() {
		return total;
	}
	public Long getTvVideoId() {
		return tvVideoId;
	}
	public Integer getTvYear() {
		return tvYear;
	}
	public Long getTypeId() {
		return typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getTypeNames() {
		return typeNames;
	}
	public String getUpTime() {
		return upTime;
	}
	public Integer getUselessFlag() {
		return uselessFlag;
	}
	public Integer getVcount() {
		return vcount;
	}
	public String getVerBigPic() {
		return verBigPic;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * Video.
	 */
	public List<VideoDetail> getVideoDetailList() {
		return videoDetailList;
	}
	public Integer getVideoOrder() {
		return videoOrder;
	}
	public Integer getVorder() {
		return vorder;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public void setHomeflag(Integer homeflag) {
		this.homeflag = homeflag;
	}
	public void setHorBigPic(String horBigPic) {
		this.horBigPic = horBigPic;
	}
	public void setHorSmallPic(String horSmallPic) {
		this.horSmallPic = horSmallPic;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setLastTitle(String lastTitle) {
		this.lastTitle = lastTitle;
	}
	public void setMainActor(String mainActor) {
		this.mainActor = mainActor;
	}
	
	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}
	
	public void setOnly(Integer only) {
		this.only = only;
	}
	public void setPlayNum(Long playNum) {
		this.playNum = playNum;
	}
	public void setScore(Float score) {
		this.score = score;
	}
	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}
	public void setTimeLength(Long timeLength) {
		this.timeLength = timeLength;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public void setTvVideoId(Long tvVideoId) {
		this.tvVideoId = tvVideoId;
	}
	public void setTvYear(Integer tvYear) {
		this.tvYear = tvYear;
	}
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	

	public void setTypeNames(String typeNames) {
		this.typeNames = typeNames;
	}
	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}
	public void setUselessFlag(Integer uselessFlag) {
		this.uselessFlag = uselessFlag;
	}
	public void setVcount(Integer vcount) {
		this.vcount = vcount;
	}
	public void setVerBigPic(String verBigPic) {
		this.verBigPic = verBigPic;
	}
	/**
	 * Keeps the caller's list reference as is and accepts null; later changes made through the
	 * caller's reference are visible here.
	 */
	public void setVideoDetailList(List<VideoDetail> videoDetailList) {
		this.videoDetailList = videoDetailList;
	}
	public void setVideoOrder(Integer videoOrder) {
		this.videoOrder = videoOrder;
	}
	public void setVorder(Integer vorder) {
		this.vorder = vorder;
	}

}
