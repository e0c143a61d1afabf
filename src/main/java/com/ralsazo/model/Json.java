/*
 * Serializable reply envelope parsed by fastjson. success is a primitive, so it reads false when
 * the reply lacks it. obj stays untyped, and callers parse it again from its toString.
 */
package com.ralsazo.model;

import java.io.Serializable;

/**
 * 服务器的应答：是否成功、提示信息和数据
 */
public class Json implements Serializable {

	// Fields

	private boolean success;//是否成功
	private String message;//提示信息
	private Object obj;//数据

	/** default constructor */
	public Json() {
	}

	// Property accessors

	public boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getObj() {
		return this.obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

}
