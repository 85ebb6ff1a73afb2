/*
 * Mutable record of one user account, with direct getters and setters and no validation or derived
 * values. It does not implement Serializable, and every field is a wrapper type or String that
 * starts as null.
 */
package com.valririo;

public class User {
	/**
	 * id, status, level and score are boxed, so unboxing them before they are set throws
	 * NullPointerException.
	 */
	private Long id;
	private Integer status;  
	private String mail;
	private String mobile;
	private Integer level;
	private Integer score;
	private String nickName;
	private String smallPhoto;
	private String passPort;
	/**
	 * birthday and sex are free-form Strings; no format or allowed value is checked when they are
	 * set.
	 */
	private String birthday;
	private String sex;
	public String getBirthday() {
		return birthday;
	}
	public Long getId() {
		return id;
	}
	public Integer getLevel() {
		return level;
	}
	public String getMail() {
		return mail;
	}
	public String getMobile() {
		return mobile;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPassPort() {
		return passPort;
	}
	public Integer getScore() {
		return score;
	}
	public String getSex() {
		return sex;
	}
	public String getSmallPhoto() {
		return smallPhoto;
	}
	public Integer getStatus() {
		return status;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setPassPort(String passPort) {
		this.passPort = passPort;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setSmallPhoto(String smallPhoto) {
		this.smallPhoto = smallPhoto;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
