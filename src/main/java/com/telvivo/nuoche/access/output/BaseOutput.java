/*
 * Base for result objects that carry the server's error text; errMsg stays null until it is set.
 */
package com.telvivo.nuoche.access.output;

/**
 * The server's message for a typed result.
 */
public class BaseOutput {
	private String errMsg;

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
