/*
 * Holds one installable package version record as a Serializable bean with an id, an integer
 * versionCode and a display versionName. All fields are wrapper or reference types, so any of them
 * may be null. Unboxing an unset getVersionCode() for a numeric comparison throws
 * NullPointerException.
 */
package com.ralsazo.entity;

import java.io.Serializable;

/**
 * 这是APP安装包版本表
 */
public class AppApkVersion implements Serializable {

	// Fields

	private Integer versionId;//主键
	private Integer versionCode;//版本号，与 versionCode 比较
	private String versionName;//版本名称

	/** default constructor */
	public AppApkVersion() {
	}

	// Property accessors

	public Integer getVersionId() {
		return this.versionId;
	}

	public void setVersionId(Integer versionId) {
		this.versionId = versionId;
	}

	public Integer getVersionCode() {
		return this.versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
