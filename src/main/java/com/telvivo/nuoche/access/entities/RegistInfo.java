/*
 * Keeps the password, phone number and check code of one registration together; none of them can
 * change after construction.
 */
package com.telvivo.nuoche.access.entities;

public class RegistInfo {
	private String password;
	private String phone;
	private String code;

	public RegistInfo(String password, String phone, String code) {
		this.password = password;
		this.phone = phone;
		this.code = code;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getCode() {
		return code;
	}
}
