/*
 * Holds one move-request record copied field by field out of a JSON object. It is Serializable so
 * it can travel as an Intent extra, and it sorts by CreateTime.
 */
package com.telvivo.nuoche.access.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A move request and its reply, read from the server's JSON. A missing reply reads as the text
 * "null". Ordered newest CreateTime first.
 */
public class ApplyRecordInfo implements Serializable, Comparable<ApplyRecordInfo> {
	private static final long serialVersionUID = 1L;
	private String Id;
	private String CarNO;
	private String CarType;
	private String CreateTime;
	private String MsgContent;
	private String ImageUrl;
	private String ApplyIsRead;
	private String ReplyIsRead;
	private String ReplyMsg;
	private String ReplyTime;
	private String ReplyUserId;

	/**
	 * optString turns a missing key into an empty string and a JSON null into the text "null", so
	 * no field is ever null.
	 */
	public ApplyRecordInfo(JSONObject obj) {
		Id = obj.optString("Id");
		CarNO = obj.optString("CarNO");
		CarType = obj.optString("CarType");
		CreateTime = obj.optString("CreateTime");
		MsgContent = obj.optString("MsgContent");
		ImageUrl = obj.optString("ImageUrl");
		ApplyIsRead = obj.optString("ApplyIsRead");
		ReplyIsRead = obj.optString("ReplyIsRead");
		ReplyMsg = obj.optString("ReplyMsg");
		ReplyTime = obj.optString("ReplyTime");
		ReplyUserId = obj.optString("ReplyUserId");
	}

	public String getId() {
		return Id;
	}

	public String getCarNO() {
		return CarNO;
	}

	public String getCarType() {
		return CarType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getApplyIsRead() {
		return ApplyIsRead;
	}

	public String getReplyIsRead() {
		return ReplyIsRead;
	}

	public String getReplyMsg() {
		return ReplyMsg;
	}

	public String getReplyTime() {
		return ReplyTime;
	}

	public String getReplyUserId() {
		return ReplyUserId;
	}

	/**
	 * Compares the other record's time with this one, the reverse of natural order, so sorting
	 * puts the newest first. This is plain string order, which matches time order only when every
	 * value uses one fixed-width pattern such as yyyy-MM-dd HH:mm:ss.
	 */
	@Override
	public int compareTo(ApplyRecordInfo another) {
		return another.CreateTime.compareTo(CreateTime);
	}
}
