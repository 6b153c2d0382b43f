/*
 * Extends BaseOutput with a record id, device token, message content and reply text;
 * INuoChe.ReplyApplyRecord returns this type.
 */
package com.telvivo.nuoche.access.output;

public class ApplyMoveCarOutput extends BaseOutput {
	private String Id;
	private String deviceToken;
	private String msgContent;
	private String replyMsg;
	public String getId() {
		return Id;
	}
	/**
	 * The field name starts with a capital letter, so the lowercase parameter does not shadow it
	 * and no this is needed.
	 */
	public void setId(String id) {
		Id = id;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getReplyMsg() {
		return replyMsg;
	}
	public void setReplyMsg(String replyMsg) {
		this.replyMsg = replyMsg;
	}
	

}
