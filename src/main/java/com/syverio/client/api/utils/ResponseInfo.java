package com.syverio.client.api.utils;

/**
 * The result handed to the game's callbacks: the server's code and message, or a local error.
 */
public class ResponseInfo {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "ResponseInfo{code=" + code + ", msg=" + msg + "}";
	}
}
