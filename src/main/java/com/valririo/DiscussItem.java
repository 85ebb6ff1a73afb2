/*
 * Holder for one comment entry; every field starts as an empty string or 0, so an entry built from
 * JSON lacking some keys still returns non-null text unless a setter is given null.
 */
package com.valririo;

public class DiscussItem {
	private String _content = "";
	private String _createtime = "";
	private String _nickname = "";
	private long _topicId = 0;

	public String get_content() {
		return _content;
	}

	public String get_createtime() {
		return _createtime;
	}

	public String get_nickname() {
		return _nickname;
	}

	public long get_topicId() {
		return _topicId;
	}

	public void set_content(String _content) {
		this._content = _content;
	}

	public void set_createtime(String _createtime) {
		this._createtime = _createtime;
	}

	public void set_nickname(String _nickname) {
		this._nickname = _nickname;
	}

	public void set_topicId(long _topicId) {
		this._topicId = _topicId;
	}

}
