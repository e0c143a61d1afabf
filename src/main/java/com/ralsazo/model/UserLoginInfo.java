/*
 * Immutable record of one saved login: an id, the account name, the password as given and the
 * login time, all fixed by the constructor and exposed only through getters.
 */
package com.ralsazo.model;

import java.util.Date;

/**
 * 一条登录记录：账号、密码、登录时间
 */
public class UserLoginInfo {

	private int id;
	private String loginName;
	private String password;
	private Date loginDate;

	public UserLoginInfo(int id, String loginName, String password,
			Date loginDate) {
		this.id = id;
		this.loginName = loginName;
		this.password = password;
		this.loginDate = loginDate;
	}

	public int getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public Date getLoginDate() {
		return loginDate;
	}
}
