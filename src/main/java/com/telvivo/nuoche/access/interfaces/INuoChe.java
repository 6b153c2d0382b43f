/*
 * Declares the data-access operations the app calls without knowing their implementation.
 * NuoCheService obtains one through AccessFactory and polls GetNewMessage with it.
 */
package com.telvivo.nuoche.access.interfaces;

import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.entities.UserInfo;
import com.telvivo.nuoche.access.output.ApplyMoveCarOutput;
import com.telvivo.nuoche.access.output.QueryMoveCarOutput;

public interface INuoChe {
    String DeleteMoveCarRecord(String applyId,String chepaihao);
    String CompletedMoveCar(String applyId);
    /**
     * NuoCheService passes the stored user id here rather than a plate string, and treats a null
     * return as no new message.
     */
    ApplyRecordInfo GetNewMessage(String chepaihao);
	ApplyMoveCarOutput ReplyApplyRecord(String Id,String replyMsg,String replyUserId);
	 QueryMoveCarOutput QueryMoveCarRecord(String chepaihao,String type);
	String SetApplyReadstatus(String Id);
	String GetMoveCarNo(String name);
	String SetAskApplyReadstatus(String Id);
	String BindChePai(String chepaihao,String deviceToken);
	/**
	 * register, UserLogin and ClientUpdate are the only members that declare a checked Exception,
	 * so their callers must catch or rethrow it.
	 */
	String register(String username,String password,String passwordcheck) throws Exception;
	UserInfo UserLogin(String username,String password) throws Exception;
	String ClientUpdate(String status,String type,String code,String debug) throws Exception;
	String FeedbackTheSuggestion(String chepaihao,String content);

}
