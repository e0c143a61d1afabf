/*
 * Holds one second-hand item listing as a Serializable bean with a no-argument constructor and a
 * getter and setter for each field. PublishHistoryDAO stores it as a JSON copy in history_second
 * and rebuilds it with JSON.parseObject, and the nested User, AppSecondClass and OubaArea objects
 * are serialized along with it. All fields are wrapper or reference types, so unset values stay
 * null. Unboxing one of them throws NullPointerException.
 */
package com.ralsazo.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 这是二手商品表
 */
public class AppSecondHand implements Serializable {

	// Fields

	private Integer secondHandId;//主键
	/**
	 * Only the JSON copy carries this object. The history row's u_id comes from the uId argument
	 * of insertSecond.
	 */
	private User oubaMember;//发布的用户（只带主键）
	private String secondPublisher;//发布者的显示名
	private Integer publisherType;//发布者类型：0学生，1商家，2官方
	private String secondHandName;//商品名称
	/**
	 * In SecondClassDAO's two-level tree, queryByParent(0) returns the first level. The second
	 * level is what queryByParent returns for a first-level class's id.
	 */
	private AppSecondClass appSecondClassByFirstType;//一级分类
	private AppSecondClass appSecondClassBySecondType;//二级分类
	private String secondDescription;//商品描述
	/**
	 * Binary floating point cannot hold every decimal price exactly, so round the value before
	 * showing or comparing it.
	 */
	private Double secondHandPrice;//价格
	private Integer secondCount;//数量
	private String secondPhone;//联系电话
	private Integer secondCollected;//被收藏次数
	private OubaArea oubaAreaByProId;//省
	private OubaArea oubaAreaByCityId;//市
	private OubaArea oubaAreaByDisId;//区
	private String address;//详细地址
	/**
	 * Timestamp is a java.util.Date, so PublishHistoryDAO.insert stores its getTime() in
	 * publish_time, or the current time when this is null. querySecond orders results by that
	 * column.
	 */
	private Timestamp publishTime;//发布时间
	/**
	 * A Boolean that may be null. Unboxing it in a condition throws when it is unset.
	 */
	private Boolean isPrccessed;//是否有效（已处理）
	private Integer secondVisited;//浏览量
	private String imagePath;//封面图片文件名，映射地址

	/** default constructor */
	public AppSecondHand() {
	}

	// Property accessors

	public Integer getSecondHandId() {
		// Used as the history_second row id by insertSecond, and an existing row with the same id
		// is replaced. deleteSecond removes a row by this same value.
		return this.secondHandId;
	}

	public void setSecondHandId(Integer secondHandId) {
		this.secondHandId = secondHandId;
	}

	public User getOubaMember() {
		return this.oubaMember;
	}

	public void setOubaMember(User oubaMember) {
		this.oubaMember = oubaMember;
	}

	public String getSecondPublisher() {
		return this.secondPublisher;
	}

	public void setSecondPublisher(String secondPublisher) {
		this.secondPublisher = secondPublisher;
	}

	public Integer getPublisherType() {
		return this.publisherType;
	}

	public void setPublisherType(Integer publisherType) {
		this.publisherType = publisherType;
	}

	public String getSecondHandName() {
		return this.secondHandName;
	}

	public void setSecondHandName(String secondHandName) {
		this.secondHandName = secondHandName;
	}

	public AppSecondClass getAppSecondClassByFirstType() {
		return this.appSecondClassByFirstType;
	}

	public void setAppSecondClassByFirstType(AppSecondClass appSecondClassByFirstType) {
		this.appSecondClassByFirstType = appSecondClassByFirstType;
	}

	public AppSecondClass getAppSecondClassBySecondType() {
		return this.appSecondClassBySecondType;
	}

	public void setAppSecondClassBySecondType(AppSecondClass appSecondClassBySecondType) {
		this.appSecondClassBySecondType = appSecondClassBySecondType;
	}

	public String getSecondDescription() {
		return this.secondDescription;
	}

	public void setSecondDescription(String secondDescription) {
		this.secondDescription = secondDescription;
	}

	public Double getSecondHandPrice() {
		return this.secondHandPrice;
	}

	public void setSecondHandPrice(Double secondHandPrice) {
		this.secondHandPrice = secondHandPrice;
	}

	public Integer getSecondCount() {
		return this.secondCount;
	}

	public void setSecondCount(Integer secondCount) {
		this.secondCount = secondCount;
	}

	public String getSecondPhone() {
		return this.secondPhone;
	}

	public void setSecondPhone(String secondPhone) {
		this.secondPhone = secondPhone;
	}

	public Integer getSecondCollected() {
		return this.secondCollected;
	}

	public void setSecondCollected(Integer secondCollected) {
		this.secondCollected = secondCollected;
	}

	public OubaArea getOubaAreaByProId() {
		return this.oubaAreaByProId;
	}

	public void setOubaAreaByProId(OubaArea oubaAreaByProId) {
		this.oubaAreaByProId = oubaAreaByProId;
	}

	public OubaArea getOubaAreaByCityId() {
		return this.oubaAreaByCityId;
	}

	public void setOubaAreaByCityId(OubaArea oubaAreaByCityId) {
		this.oubaAreaByCityId = oubaAreaByCityId;
	}

	public OubaArea getOubaAreaByDisId() {
		return this.oubaAreaByDisId;
	}

	public void setOubaAreaByDisId(OubaArea oubaAreaByDisId) {
		this.oubaAreaByDisId = oubaAreaByDisId;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Timestamp getPublishTime() {
		return this.publishTime;
	}

	public void setPublishTime(Timestamp publishTime) {
		this.publishTime = publishTime;
	}

	public Boolean getIsPrccessed() {
		return this.isPrccessed;
	}

	public void setIsPrccessed(Boolean isPrccessed) {
		this.isPrccessed = isPrccessed;
	}

	public Integer getSecondVisited() {
		return this.secondVisited;
	}

	public void setSecondVisited(Integer secondVisited) {
		this.secondVisited = secondVisited;
	}

	public String getImagePath() {
		return this.imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
