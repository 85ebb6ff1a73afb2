/*
 * Mutable record of one playback history entry, with a direct getter and setter per field and no
 * logic between them. No field is initialized, so every getter returns null until its setter runs.
 * Unlike NewsVideo, Preload, Video and VideoDetail, it does not implement Serializable.
 */
package com.valririo;

public class PlayHistory {
	/**
	 * All numeric fields use wrapper types, so unboxing a getter result into int or long throws
	 * NullPointerException while that field is still unset.
	 */
	private Integer id; //id
	private Long playId; //播放id或者期数id
	private Long tvVideoId; //剧集id
	private Integer playOrder; //集数
	private String playTitle; //标题
	private Integer currentIndex;
	/**
	 * oldDuration and currentPostion are separate fields, so storing a new position never
	 * overwrites the old one; callers must set each of them explicitly.
	 */
	private Integer oldDuration; //旧的播放进度
	private Integer oldMili;
	private Integer currentPostion; //新的播放进度
	private Integer isover; //是否播放完成
	private Integer zongJiShu; //总集数
	private String playMp4; //播放地址
	private String subjectId;
	public Integer getCurrentIndex() {
		return currentIndex;
	}

	public Integer getCurrentPostion() {
		return currentPostion;
	}


	public Integer getId() {
		return id;
	}


	public Integer getIsover() {
		return isover;
	}


	public Integer getOldDuration() {
		return oldDuration;
	}


	public Integer getOldMili() {
		return oldMili;
	}

	public Long getPlayId() {
		return playId;
	}

	public String getPlayMp4() {
		return playMp4;
	}





	public Integer getPlayOrder() {
		return playOrder;
	}





	public String getPlayTitle() {
		return playTitle;
	}

	public String getSubjectId() {
		return subjectId;
	}





	public Long getTvVideoId() {
		return tvVideoId;
	}





	public Integer getZongJiShu() {
		return zongJiShu;
	}





	public void setCurrentIndex(Integer currentIndex) {
		this.currentIndex = currentIndex;
	}





	public void setCurrentPostion(Integer currentPostion) {
		this.currentPostion = currentPostion;
	}





	public void setId(Integer id) {
		this.id = id;
	}





	public void setIsover(Integer isover) {
		this.isover = isover;
	}


	public void setOldDuration(Integer oldDuration) {
		this.oldDuration = oldDuration;
	}


	public void setOldMili(Integer oldMili) {
		this.oldMili = oldMili;
	}

	public void setPlayId(Long playId) {
		this.playId = playId;
	}

	public void setPlayMp4(String playMp4) {
		this.playMp4 = playMp4;
	}



	public void setPlayOrder(Integer playOrder) {
		this.playOrder = playOrder;
	}


	public void setPlayTitle(String playTitle) {
		this.playTitle = playTitle;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}


	public void setTvVideoId(Long tvVideoId) {
		this.tvVideoId = tvVideoId;
	}




	public void setZongJiShu(Integer zongJiShu) {
		this.zongJiShu = zongJiShu;
	}

}
