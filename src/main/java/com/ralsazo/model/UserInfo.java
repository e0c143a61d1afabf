/*
 * Immutable label-and-value pair for one line of a profile list.
 */
package com.ralsazo.model;

/**
 * 个人信息列表的一行：名称与内容
 */
public class UserInfo {

	private String key;
	private String value;

	public UserInfo(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
