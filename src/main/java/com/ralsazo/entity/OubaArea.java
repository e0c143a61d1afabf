/*
 * Plain serializable record of one region in a province, city and district tree, linked upward by
 * the parent id. Parent and bdCode can only be given through the five-argument constructor, since
 * neither has a setter, while sortKey starts null and is filled in later through its setter.
 */
package com.ralsazo.entity;

import java.io.Serializable;

/**
 * 地区：省(areaDeep 1)、市(2)、区县(3)
 */
public class OubaArea implements Serializable {

	private Integer areaId;
	private String areaName;
	private Short areaDeep;
	private Integer parent;// 上级地区 id，省为 0
	private String bdCode;// 百度城市编码，仅城市有
	private String sortKey;// 拼音首字母，列表排序用

	public OubaArea() {
	}

	public OubaArea(Integer areaId, String areaName, Short areaDeep,
			Integer parent, String bdCode) {
		this.areaId = areaId;
		this.areaName = areaName;
		this.areaDeep = areaDeep;
		this.parent = parent;
		this.bdCode = bdCode;
	}

	public Integer getAreaId() {
		return areaId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public Short getAreaDeep() {
		return areaDeep;
	}

	public void setAreaDeep(Short areaDeep) {
		this.areaDeep = areaDeep;
	}

	public Integer getParent() {
		return parent;
	}

	public String getBdCode() {
		return bdCode;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public String toString() {
		// Returns only the name, which may be null, so any widget or log that turns the object
		// into text shows the bare region name.
		return areaName;
	}
}
