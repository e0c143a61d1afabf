/*
 * Push message model with a type code, two integer arguments, a payload object and a dialog flag,
 * read from and written to JSON with fastjson.
 */
package com.ralsazo.model;

import com.alibaba.fastjson.JSON;

public class PushMsgType {
	/** 1:更新用户信息 */
	public static final int TYPE_UPDATE_USER = 1;
	/** 2:打开兼职 */
	public static final int TYPE_OPEN_PART_TIME = 2;
	/** 4:打开二手 */
	public static final int TYPE_OPEN_SECOND_HAND = 4;
	/** 8:打开URL */
	public static final int TYPE_OPEN_URL = 8;

	public Integer type;
	public Integer arg1;
	public Integer arg2;
	public Object obj;
	// 是否需要显示消息
	public Boolean showDialog;

	public Object toJSON() {
		return JSON.toJSON(this);
	}

	/**
	 * Ignores this instance and returns a new object parsed from the string.
	 */
	public PushMsgType parseMsg(String jsonStr) {
		return JSON.parseObject(jsonStr, PushMsgType.class);
	}
}
