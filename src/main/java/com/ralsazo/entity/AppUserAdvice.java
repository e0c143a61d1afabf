/*
 * Captures one piece of user feedback sent from the app, together with the app version and Android
 * device details it came from. Serializable bean with a no-argument constructor and plain
 * getter/setter pairs; nothing validates or defaults any value. Neither constructor sets adivceId,
 * so it stays null until setAdivceId is called.
 */
package com.ralsazo.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class AppUserAdvice implements Serializable {

	// Fields

	private Integer adivceId;
	/**
	 * May stay null: the minimal constructor does not take it, so feedback can exist without an
	 * associated User.
	 */
	private User oubaMember;
	/**
	 * Numeric app version; appVersionName holds the display text stored alongside it.
	 */
	private Integer appVersionCode;
	private String appVersionName;
	private String deviceModel;
	/**
	 * Free-text Android release, separate from the integer androidSdk; the minimal constructor
	 * sets androidSdk but not this field.
	 */
	private String androidRelease;
	private Integer androidSdk;
	private String adviceContent;
	private Timestamp publishTime;
	/**
	 * Stored as a Short rather than a boolean; no range of values is enforced here.
	 */
	private Short isSolved;

	// Constructors

	/** default constructor */
	public AppUserAdvice() {
	}

	/** minimal constructor */
	public AppUserAdvice(Integer appVersionCode, String appVersionName,
			String deviceModel, Integer androidSdk, String adviceContent,
			Timestamp publishTime, Short isSolved) {
		// The minimal constructor omits oubaMember and androidRelease, so both stay null.
		this.appVersionCode = appVersionCode;
		this.appVersionName = appVersionName;
		this.deviceModel = deviceModel;
		this.androidSdk = androidSdk;
		this.adviceContent = adviceContent;
		this.publishTime = publishTime;
		this.isSolved = isSolved;
	}

	/** full constructor */
	public AppUserAdvice(User oubaMember, Integer appVersionCode,
			String appVersionName, String deviceModel, String androidRelease,
			Integer androidSdk, String adviceContent, Timestamp publishTime,
			Short isSolved) {
		// The full constructor sets every field except adivceId.
		this.oubaMember = oubaMember;
		this.appVersionCode = appVersionCode;
		this.appVersionName = appVersionName;
		this.deviceModel = deviceModel;
		this.androidRelease = androidRelease;
		this.androidSdk = androidSdk;
		this.adviceContent = adviceContent;
		this.publishTime = publishTime;
		this.isSolved = isSolved;
	}

	// Property accessors

	public Integer getAdivceId() {
		return this.adivceId;
	}

	public void setAdivceId(Integer adivceId) {
		this.adivceId = adivceId;
	}

	/**
	 * Returns the stored User object itself, so changes made through it are seen by this feedback
	 * too.
	 */
	public User getOubaMember() {
		return this.oubaMember;
	}

	public void setOubaMember(User oubaMember) {
		this.oubaMember = oubaMember;
	}

	public Integer getAppVersionCode() {
		return this.appVersionCode;
	}

	public void setAppVersionCode(Integer appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getAppVersionName() {
		return this.appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getAndroidRelease() {
		return this.androidRelease;
	}

	public void setAndroidRelease(String androidRelease) {
		this.androidRelease = androidRelease;
	}

	public Integer getAndroidSdk() {
		return this.androidSdk;
	}

	public void setAndroidSdk(Integer androidSdk) {
		this.androidSdk = androidSdk;
	}

	public String getAdviceContent() {
		return this.adviceContent;
	}

	public void setAdviceContent(String adviceContent) {
		this.adviceContent = adviceContent;
	}

	public Timestamp getPublishTime() {
		return this.publishTime;
	}

	public void setPublishTime(Timestamp publishTime) {
		this.publishTime = publishTime;
	}

	public Short getIsSolved() {
		return this.isSolved;
	}

	public void setIsSolved(Short isSolved) {
		this.isSolved = isSolved;
	}

}
