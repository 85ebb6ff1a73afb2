package com.valririo;

/**
 * Playback record filled by JSONToObj.toCloudPlay. Fields are boxed so that null can mean the key
 * was absent or blank in the JSON. Check for null before unboxing, which throws
 * NullPointerException.
 */
public class CloudPlay {
	private String title;//影片标题
	private Long vid;//vid
	/**
	 * Null when the JSON has no non-blank "nextVid", even if "vid" is set.
	 */
	private Long nextVid;//下个影片的vid
	private Long sid;//sid
	private Integer status;//状态
	private Integer cid;//cid
	private Integer client;//客户端类型
	private Integer t;//T
	private Integer channel;//渠道ID
	/**
	 * @return the channel
	 */
	public Integer getChannel() {
		return channel;
	}
	/**
	 * @param channel the channel to set
	 */
	public void setChannel(Integer channel) {
		this.channel = channel;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @return the vid
	 */
	public Long getVid() {
		return vid;
	}
	/**
	 * @return the nextVid
	 */
	public Long getNextVid() {
		return nextVid;
	}
	/**
	 * @return the sid
	 */
	public Long getSid() {
		return sid;
	}
	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}
	/**
	 * @return the cid
	 */
	public Integer getCid() {
		return cid;
	}
	/**
	 * @return the client
	 */
	public Integer getClient() {
		return client;
	}
	/**
	 * @return the t
	 */
	public Integer getT() {
		return t;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @param vid the vid to set
	 */
	public void setVid(Long vid) {
		this.vid = vid;
	}
	/**
	 * @param nextVid the nextVid to set
	 */
	public void setNextVid(Long nextVid) {
		this.nextVid = nextVid;
	}
	/**
	 * @param sid the sid to set
	 */
	public void setSid(Long sid) {
		this.sid = sid;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * @param cid the cid to set
	 */
	public void setCid(Integer cid) {
		this.cid = cid;
	}
	/**
	 * @param client the client to set
	 */
	public void setClient(Integer client) {
		this.client = client;
	}
	/**
	 * @param t the t to set
	 */
	public void setT(Integer t) {
		this.t = t;
	}
	
	
	
}
