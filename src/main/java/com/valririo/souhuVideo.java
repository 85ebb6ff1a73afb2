/*
 * Holds one video program record as plain fields, each with a getter and setter, and no other
 * behavior. Every String field starts as "" and every number as 0, so a fresh instance returns
 * those values until a setter runs. Nothing is validated or derived, and no field depends on
 * another.
 */
package com.valririo;

/**
 * The two id and name pairs, categoryId with categoryName and typeId with typeName, are stored
 * separately, so setting one pair leaves the other unchanged.
 */
public class souhuVideo {
	
	/**
	 * 节目海报大图地址
	 */
	private String _bigPic="";
	
	/**
	 * 类型id
	 */
	private int _categoryId=0;
	
	/**
	 * 类型名称
	 */
	private String _categoryName="";
	
	/**
	 * 大家说回复数
	 */
	private int _commentNum=0;
	
	/**
	 * 节目描述
	 */
	private String _des="";
	
	/**
	 * 导演
	 */
	private String _director="";
	
	/**
	 * 节目id
	 */
	private long _id=0;
	
	/**
	 * 关键字
	 */
	private String _keyword="";
	
	/**
	 * 最后一集的信息
	 */
	private String _lastTitle="";
	
	/**
	 * 主演
	 */
	private String _mainActor="";
	
	/**
	 * 节目唯一性
	 */
	private int _only=0;
	
	/**
	 * 节目总播放数
	 */
	private int _playNum=0;
	
	/**
	 * 节目打分
	 */
	private int _score=0;
	
	/**
	 * 节目海报小图地址
	 */
	private String _smallPic="";
	
	/**
	 * 节目源
	 */
	private String _source="";
	
	/**
	 * 节目系列id
	 */
	private String _subjectId="";
	
	/**
	 * 节目系列标题
	 */
	private String _subjectTitle="";
	
	/**
	 * 时长
	 */
	private String _timeLength="";
	
	/**
	 * 专题id
	 */
	private String _topicId="";
	
	/**
	 * 节目某一集的视频id
	 */
	private long _tvVideoId=0;
	
	/**
	 * 年份
	 */
	private int _tvYear=0;
	
	/**
	 * 类型id
	 */
	private int _typeId=0;
	
	/**
	 * 类型名
	 */
	private String _typeName="";
	
	/**
	 * 上传时间
	 */
	private String _upTime="";
	
	/**
	 * 播放地址
	 */
	private String _url="";
	
	/**
	 * 节目更新集数
	 */
	private int _vcount=0;
	
	/**
	 * 节目中的第几集
	 */
	private int _videoOrder=0;
	
	/**
	 * 节目中的标题
	 */
	private String _videoTitle="";

	public String get_bigPic() {
		return _bigPic;
	}

	public int get_categoryId() {
		return _categoryId;
	}

	public String get_categoryName() {
		return _categoryName;
	}

	public int get_commentNum() {
		return _commentNum;
	}

	public String get_des() {
		return _des;
	}

	public String get_director() {
		return _director;
	}

	/**
	 * The program id is a long, as is _tvVideoId, while the other counters and ids are int or
	 * String.
	 */
	public long get_id() {
		return _id;
	}

	public String get_keyword() {
		return _keyword;
	}

	public String get_lastTitle() {
		return _lastTitle;
	}

	public String get_mainActor() {
		return _mainActor;
	}

	public int get_only() {
		return _only;
	}

	public int get_playNum() {
		return _playNum;
	}

	public int get_score() {
		return _score;
	}

	public String get_smallPic() {
		return _smallPic;
	}

	public String get_source() {
		return _source;
	}

	/**
	 * subjectId and topicId are Strings, not numbers, so an empty string rather than 0 marks them
	 * as unset.
	 */
	public String get_subjectId() {
		return _subjectId;
	}

	public String get_subjectTitle() {
		return _subjectTitle;
	}

	public String get_timeLength() {
		return _timeLength;
	}

	public String get_topicId() {
		return _topicId;
	}

	public long get_tvVideoId() {
		return _tvVideoId;
	}

	public int get_tvYear() {
		return _tvYear;
	}

	public int get_typeId() {
		return _typeId;
	}

	public String get_typeName() {
		return _typeName;
	}

	public String get_upTime() {
		return _upTime;
	}

	public String get_url() {
		return _url;
	}

	public int get_vcount() {
		return _vcount;
	}

	public int get_videoOrder() {
		return _videoOrder;
	}

	public String get_videoTitle() {
		return _videoTitle;
	}

	/**
	 * Each setter assigns its argument as given: passing null replaces the "" default with null,
	 * so the matching getter can then return null.
	 */
	public void set_bigPic(String _bigPic) {
		this._bigPic = _bigPic;
	}

	public void set_categoryId(int _categoryId) {
		this._categoryId = _categoryId;
	}

	public void set_categoryName(String _categoryName) {
		this._categoryName = _categoryName;
	}

	public void set_commentNum(int _commentNum) {
		this._commentNum = _commentNum;
	}

	public void set_des(String _des) {
		this._des = _des;
	}

	public void set_director(String _director) {
		this._director = _director;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public void set_keyword(String _keyword) {
		this._keyword = _keyword;
	}

	public void set_lastTitle(String _lastTitle) {
		this._lastTitle = _lastTitle;
	}

	public void set_mainActor(String _mainActor) {
		this._mainActor = _mainActor;
	}

	public void set_only(int _only) {
		this._only = _only;
	}

	public void set_playNum(int _playNum) {
		this._playNum = _playNum;
	}

	/**
	 * No range check is applied, so set_score(-1) or set_score(1000) is stored and returned
	 * unchanged.
	 */
	public void set_score(int _score) {
		this._score = _score;
	}

	public void set_smallPic(String _smallPic) {
		this._smallPic = _smallPic;
	}

	public void set_source(String _source) {
		this._source = _source;
	}

	public void set_subjectId(String _subjectId) {
		this._subjectId = _subjectId;
	}

	public void set_subjectTitle(String _subjectTitle) {
		this._subjectTitle = _subjectTitle;
	}

	public void set_timeLength(String _timeLength) {
		this._timeLength = _timeLength;
	}

	public void set_topicId(String _topicId) {
		this._topicId = _topicId;
	}

	/**
	 * The episode video id is independent of _id, so one instance can hold both a program id and
	 * the id of one of its episodes.
	 */
	public void set_tvVideoId(long _tvVideoId) {
		this._tvVideoId = _tvVideoId;
	}

	public void set_tvYear(int _tvYear) {
		this._tvYear = _tvYear;
	}

	public void set_typeId(int _typeId) {
		this._typeId = _typeId;
	}

	public void set_typeName(String _typeName) {
		this._typeName = _typeName;
	}

	public void set_upTime(String _upTime) {
		this._upTime = _upTime;
	}

	public void set_url(String _url) {
		this._url = _url;
	}

	public void set_vcount(int _vcount) {
		this._vcount = _vcount;
	}

	/**
	 * Nothing checks videoOrder against vcount; for example, videoOrder 12 with vcount 10 is kept
	 * exactly as set.
	 */
	public void set_videoOrder(int _videoOrder) {
		this._videoOrder = _videoOrder;
	}

	public void set_videoTitle(String _videoTitle) {
		this._videoTitle = _videoTitle;
	}



}
