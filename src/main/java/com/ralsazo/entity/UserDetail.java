/*
 * Serializable profile record for one user, keyed by that user's id. EditUserFragment fills its
 * form from this record and, after saving, replaces the cached copy with the one the server
 * returns.
 */
package com.ralsazo.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 这是用户详细资料表，主键即用户的主键
 */
public class UserDetail implements Serializable {

	// Fields

	private Integer id;//主键，等于用户的 id
	/**
	 * EditUserFragment passes this straight to Spinner.setSelection only when it is non-null, and
	 * sends back the spinner position.
	 */
	private Integer sex;//性别：sex_choice_array 的下标，0男，1女
	private Date birthday;//生日
	private String trueName;//真实姓名
	private String qqNO;//QQ号码
	/**
	 * EditUserFragment sends a key with this same spelling, and fastjson matches reply fields to
	 * these accessor names, so rename the key and the accessors together.
	 */
	private String brifIntrodction;//个人简介

	/** default constructor */
	public UserDetail() {
	}

	// Property accessors

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSex() {
		return this.sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return this.birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getTrueName() {
		return this.trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getQqNO() {
		return this.qqNO;
	}

	public void setQqNO(String qqNO) {
		this.qqNO = qqNO;
	}

	public String getBrifIntrodction() {
		return this.brifIntrodction;
	}

	public void setBrifIntrodction(String brifIntrodction) {
		this.brifIntrodction = brifIntrodction;
	}

}
