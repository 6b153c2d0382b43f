/*
 * Maps each INuoChe method onto one named server call. call builds the form from ServiceName, the
 * session's UserIID and the method's name/value pairs, posts it through AccessHttp and parses the
 * reply as JSON. Text results go through text, which turns any failure into the localized
 * network-error string. Typed results return null, or an output object that carries the error
 * text. register, UserLogin and ClientUpdate instead let the exception reach the caller.
 */
package com.telvivo.nuoche.access;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.entities.UserInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.access.output.ApplyMoveCarOutput;
import com.telvivo.nuoche.access.output.QueryMoveCarOutput;
import com.telvivo.nuoche.core.GlobalApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * INuoChe over HTTP: each call posts ServiceName and its arguments, with the logged-in user's
 * UserIID, to AccessConfig.ServiceUrl and reads the JSON answer. Calls that do not throw answer a
 * failure with null, or with the network error text where the result is a text.
 */
public class NuoCheAccess implements INuoChe {

	/**
	 * namesAndValues alternates key and value; an odd count throws on the last key. A pair named
	 * ServiceName or UserIID overrides the value put first, and a null value is dropped by
	 * AccessHttp.
	 */
	private static JSONObject call(String serviceName, String... namesAndValues) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ServiceName", serviceName);
		params.put("UserIID", GlobalApp.getInstance().getUserIID());
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(AccessHttp.post(AccessConfig.ServiceUrl, params));
	}

	private static String text(String serviceName, String... namesAndValues) {
		try {
			// getString throws when Result is missing, so such a reply also yields the
			// network-error text.
			return call(serviceName, namesAndValues).getString("Result");
		} catch (Exception e) {
			return GlobalApp.getInstance().getString(R.string.err_net);
		}
	}

	@Override
	public String DeleteMoveCarRecord(String applyId, String chepaihao) {
		return text("DeleteMoveCarRecord", "applyId", applyId, "chepaihao", chepaihao);
	}

	@Override
	public String CompletedMoveCar(String applyId) {
		return text("CompletedMoveCar", "applyId", applyId);
	}

	@Override
	public ApplyRecordInfo GetNewMessage(String chepaihao) {
		try {
			// optJSONObject gives null when Api is absent or is not an object, and that reads as
			// no new message.
			JSONObject api = call("GetNewMessage", "chepaihao", chepaihao).optJSONObject("Api");
			return api == null ? null : new ApplyRecordInfo(api);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public ApplyMoveCarOutput ReplyApplyRecord(String Id, String replyMsg, String replyUserId) {
		ApplyMoveCarOutput output = new ApplyMoveCarOutput();
		try {
			JSONObject obj = call("ReplyApplyRecord", "Id", Id, "replyMsg", replyMsg, "replyUserId", replyUserId);
			// ErrMsg is required: without it the whole reply counts as a failure, while the other
			// fields fall back to empty text.
			output.setErrMsg(obj.getString("ErrMsg"));
			output.setId(obj.optString("Id"));
			output.setMsgContent(obj.optString("MsgContent"));
			output.setReplyMsg(obj.optString("ReplyMsg"));
			output.setDeviceToken(obj.optString("DeviceToken"));
		} catch (Exception e) {
			// On failure only ErrMsg and an empty DeviceToken are set; every other field keeps its
			// default.
			output.setErrMsg(GlobalApp.getInstance().getString(R.string.err_net));
			output.setDeviceToken("");
		}
		return output;
	}

	@Override
	public QueryMoveCarOutput QueryMoveCarRecord(String chepaihao, String type) {
		try {
			JSONObject obj = call("QueryMoveCarRecord", "chepaihao", chepaihao, "type", type);
			QueryMoveCarOutput output = new QueryMoveCarOutput();
			output.setErrMsg(obj.optString("ErrMsg"));
			// Without an Api array the output's list stays unset. A single element that is not an
			// object throws, and then the whole call returns null.
			JSONArray api = obj.optJSONArray("Api");
			if (api != null) {
				List<ApplyRecordInfo> list = new ArrayList<ApplyRecordInfo>();
				for (int i = 0; i < api.length(); i++) {
					list.add(new ApplyRecordInfo(api.getJSONObject(i)));
				}
				output.setApi(list);
			}
			return output;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String SetApplyReadstatus(String Id) {
		return text("SetApplyReadstatus", "Id", Id);
	}

	@Override
	public String GetMoveCarNo(String name) {
		return text("GetMoveCarNo", "name", name);
	}

	@Override
	public String SetAskApplyReadstatus(String Id) {
		return text("SetAskApplyReadstatus", "Id", Id);
	}

	@Override
	public String BindChePai(String chepaihao, String deviceToken) {
		return text("BindChePai", "chepaihao", chepaihao, "deviceToken", deviceToken);
	}

	@Override
	public String register(String username, String password, String passwordcheck) throws Exception {
		// Unlike the text calls, failures here propagate as exceptions, including a reply without
		// Result.
		return call("register", "username", username, "password", password, "passwordcheck", passwordcheck)
				.getString("Result");
	}

	@Override
	public UserInfo UserLogin(String username, String password) throws Exception {
		// UserInfo wraps the whole reply, so a refused login still returns an object whose
		// GetIslogin is false.
		return new UserInfo(call("UserLogin", "username", username, "password", password));
	}

	@Override
	public String ClientUpdate(String status, String type, String code, String debug) throws Exception {
		// Returns the whole reply serialized back to JSON text, not a single field.
		return call("ClientUpdate", "status", status, "type", type, "code", code, "debug", debug).toString();
	}

	@Override
	public String FeedbackTheSuggestion(String chepaihao, String content) {
		return text("FeedbackTheSuggestion", "chepaihao", chepaihao, "content", content);
	}
}
