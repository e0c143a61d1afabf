/*
 * One image attached to a second-hand listing: each image points at its owning AppSecondHand, and
 * imageSort orders the images within that listing. Serializable bean; neither constructor sets
 * secondImageId, so it stays null until setSecondImageId is called.
 */
package com.ralsazo.entity;

import java.io.Serializable;

/**
 * 二手图片表
 */
public class AppSecondHandImage implements Serializable {

	// Fields

	private Integer secondImageId;//主键
	/**
	 * Holds the owning object itself rather than its id, so an image gives direct access to its
	 * listing.
	 */
	private AppSecondHand appSecondHand;//外键
	private String imagePath;//图片路径，映射路径。保存映射路径。
	private Integer imageSort;//排序

	// Constructors

	/** default constructor */
	public AppSecondHandImage() {
	}

	/** minimal constructor */
	public AppSecondHandImage(AppSecondHand appSecondHand) {
		// Only the owner is set; imagePath and imageSort stay null until their setters are called.
		this.appSecondHand = appSecondHand;
	}

	/** full constructor */
	public AppSecondHandImage(AppSecondHand appSecondHand, String imagePath,
			Integer imageSort) {
		this.appSecondHand = appSecondHand;
		this.imagePath = imagePath;
		this.imageSort = imageSort;
	}

	// Property accessors

	public Integer getSecondImageId() {
		return this.secondImageId;
	}

	public void setSecondImageId(Integer secondImageId) {
		this.secondImageId = secondImageId;
	}

	public AppSecondHand getAppSecondHand() {
		return this.appSecondHand;
	}

	public void setAppSecondHand(AppSecondHand appSecondHand) {
		this.appSecondHand = appSecondHand;
	}

	public String getImagePath() {
		return this.imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Integer getImageSort() {
		return this.imageSort;
	}

	public void setImageSort(Integer imageSort) {
		this.imageSort = imageSort;
	}

}
