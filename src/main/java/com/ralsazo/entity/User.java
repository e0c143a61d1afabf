/*
 * Serializable account record for one user, filled and read through paired getters and setters
 * that do no checks. Every field, including the Boolean flags and numeric counters, starts null
 * and may stay null, so unboxing one without a null test throws. copyId gives a separate instance
 * that carries only the key, for linking a user to other records without sending the rest of the
 * account.
 */
package com.ralsazo.entity;

import java.io.Serializable;

/**
 * 这是用户表（账号信息）
 */
public class User implements Serializable {

	/** 官方发布者的用户类型 */
	public static final int USER_TYPE_FY = 2;

	// Fields

	private Integer id;//主键
	private String name;//昵称
	private String email;//邮箱
	private Boolean isEmailBind;//邮箱是否已绑定
	private String phone;//手机号码
	private Boolean isPhoneBind;//手机是否已绑定
	private String photoPath;//头像文件名，映射地址
	/**
	 * Kept as a Boolean, so a null state is neither normal nor frozen; callers must treat null
	 * themselves.
	 */
	private Boolean state;//账号状态：true正常，false冻结
	private String password;//登录密码（MD5）
	private String paypwd;//支付密码（MD5）
	/**
	 * AuthStuFragment overwrites this value with the one the server returns after an application,
	 * and leaves the other fields of the local user as they were.
	 */
	private Short isVerify;//认证情况：0未认证，1审核中，2已认证学生，3已认证商家
	private Integer points;//积分
	private Integer exppoints;//经验值
	private Boolean informAllow;//是否接收通知
	private Boolean isBuy;//是否允许购买
	private Boolean isAllowTalk;//是否允许发言
	/**
	 * Compare against USER_TYPE_FY to recognise official publishers; an Integer equals check is
	 * needed, since the field may be null.
	 */
	private Integer userType;//用户类型：0学生，1商家，2官方（即发布者类型）

	/** default constructor */
	public User() {
	}

	// Property accessors

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Boolean getIsEmailBind() {
		return this.isEmailBind;
	}

	public void setIsEmailBind(Boolean isEmailBind) {
		this.isEmailBind = isEmailBind;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Boolean getIsPhoneBind() {
		return this.isPhoneBind;
	}

	public void setIsPhoneBind(Boolean isPhoneBind) {
		this.isPhoneBind = isPhoneBind;
	}

	public String getPhotoPath() {
		return this.photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public Boolean getState() {
		return this.state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPaypwd() {
		return this.paypwd;
	}

	public void setPaypwd(String paypwd) {
		this.paypwd = paypwd;
	}

	public Short getIsVerify() {
		return this.isVerify;
	}

	public void setIsVerify(Short isVerify) {
		this.isVerify = isVerify;
	}

	public Integer getPoints() {
		return this.points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public Integer getExppoints() {
		return this.exppoints;
	}

	public void setExppoints(Integer exppoints) {
		this.exppoints = exppoints;
	}

	public Boolean getInformAllow() {
		return this.informAllow;
	}

	public void setInformAllow(Boolean informAllow) {
		this.informAllow = informAllow;
	}

	public Boolean getIsBuy() {
		return this.isBuy;
	}

	public void setIsBuy(Boolean isBuy) {
		this.isBuy = isBuy;
	}

	public Boolean getIsAllowTalk() {
		return this.isAllowTalk;
	}

	public void setIsAllowTalk(Boolean isAllowTalk) {
		this.isAllowTalk = isAllowTalk;
	}

	public Integer getUserType() {
		return this.userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	/** 只带主键的副本，发布时关联用户用 */
	public User copyId() {
		// A new object, so every field except id stays null, and later changes to the copy never
		// reach this user.
		User user = new User();
		user.setId(id);
		return user;
	}

}
