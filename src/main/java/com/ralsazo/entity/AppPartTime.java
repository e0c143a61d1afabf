/*
 * Holds one part-time job posting as a Serializable bean with a no-argument constructor and a
 * getter and setter for each field. PublishHistoryDAO writes it to a history row with
 * JSON.toJSONString and rebuilds it with JSON.parseObject, and the nested User, AppPartClass and
 * OubaArea values travel inside the same JSON. Every field is a wrapper or reference type, so an
 * unset value stays null. Reading such a value into a primitive throws NullPointerException.
 */
package com.ralsazo.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 这是兼职信息表
 */
public class AppPartTime implements Serializable {

	// Fields

	private Integer partTimeId;//主键
	/**
	 * The JSON copy includes this nested object, but the history row's u_id column comes from the
	 * uId argument of insertPart, not from this member.
	 */
	private User oubaMember;//发布的用户（只带主键）
	private String partPublisher;//发布者的显示名
	private Integer publisherType;//发布者类型：0学生，1商家，2官方
	private AppPartClass appPartClass;//兼职类别
	private String partTimeName;//兼职名称
	private String jobDescription;//工作描述
	private Short timeType;//时间类型：0每周的工作日，1截止日期
	private String timeDescription;//工作日：空格分隔的星期下标，如"0 2 4"
	private Date endTime;//截止日期（时间类型为1时）
	/**
	 * Timestamp extends java.util.Date, which lets PublishHistoryDAO.insert cast it to Date and
	 * store getTime() in publish_time. When this is null, insert stores System.currentTimeMillis()
	 * instead. queryPart sorts by that stored column, not by this field inside the JSON.
	 */
	private Timestamp publishTime;//发布时间
	private Integer payWay;//结算方式：job_pay_type_entries 的下标
	/**
	 * As a Double, the amount is binary floating point, so values such as 0.1 are not exact. Round
	 * when comparing or displaying it.
	 */
	private Double pay;//薪酬
	private Integer payUnit;//薪酬单位：job_pay_unit 的下标
	private Integer partNum;//招聘人数
	private String phone;//联系电话
	private Integer partCollected;//被收藏次数
	private OubaArea oubaAreaByProId;//省
	private OubaArea oubaAreaByCityId;//市
	private OubaArea oubaAreaByDisId;//区
	private String address;//详细地址
	/**
	 * Being a Boolean, this can be null. Testing it directly in a condition unboxes it and throws
	 * NullPointerException when it is unset.
	 */
	private Boolean isPrccessed;//是否有效（已处理）
	private Integer partVisited;//浏览量

	/** default constructor */
	public AppPartTime() {
	}

	// Property accessors

	public Integer getPartTimeId() {
		// PublishHistoryDAO stores this as the history row's id, and updatePart finds the row by
		// it. Inserting two postings with the same id keeps only the later one, because insert
		// uses CONFLICT_REPLACE.
		return this.partTimeId;
	}

	public void setPartTimeId(Integer partTimeId) {
		this.partTimeId = partTimeId;
	}

	public User getOubaMember() {
		return this.oubaMember;
	}

	public void setOubaMember(User oubaMember) {
		this.oubaMember = oubaMember;
	}

	public String getPartPublisher() {
		return this.partPublisher;
	}

	public void setPartPublisher(String partPublisher) {
		this.partPublisher = partPublisher;
	}

	public Integer getPublisherType() {
		return this.publisherType;
	}

	public void setPublisherType(Integer publisherType) {
		this.publisherType = publisherType;
	}

	public AppPartClass getAppPartClass() {
		return this.appPartClass;
	}

	public void setAppPartClass(AppPartClass appPartClass) {
		this.appPartClass = appPartClass;
	}

	public String getPartTimeName() {
		return this.partTimeName;
	}

	public void setPartTimeName(String partTimeName) {
		this.partTimeName = partTimeName;
	}

	public String getJobDescription() {
		return this.jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public Short getTimeType() {
		return this.timeType;
	}

	public void setTimeType(Short timeType) {
		this.timeType = timeType;
	}

	public String getTimeDescription() {
		return this.timeDescription;
	}

	public void setTimeDescription(String timeDescription) {
		this.timeDescription = timeDescription;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Timestamp getPublishTime() {
		return this.publishTime;
	}

	public void setPublishTime(Timestamp publishTime) {
		this.publishTime = publishTime;
	}

	public Integer getPayWay() {
		return this.payWay;
	}

	public void setPayWay(Integer payWay) {
		this.payWay = payWay;
	}

	public Double getPay() {
		return this.pay;
	}

	public void setPay(Double pay) {
		this.pay = pay;
	}

	public Integer getPayUnit() {
		return this.payUnit;
	}

	public void setPayUnit(Integer payUnit) {
		this.payUnit = payUnit;
	}

	public Integer getPartNum() {
		return this.partNum;
	}

	public void setPartNum(Integer partNum) {
		this.partNum = partNum;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getPartCollected() {
		return this.partCollected;
	}

	public void setPartCollected(Integer partCollected) {
		this.partCollected = partCollected;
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

	public Boolean getIsPrccessed() {
		return this.isPrccessed;
	}

	public void setIsPrccessed(Boolean isPrccessed) {
		this.isPrccessed = isPrccessed;
	}

	public Integer getPartVisited() {
		return this.partVisited;
	}

	public void setPartVisited(Integer partVisited) {
		this.partVisited = partVisited;
	}

}
