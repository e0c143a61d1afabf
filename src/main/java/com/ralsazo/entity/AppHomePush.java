/*
 * Holds one entry of the app home screen's rotating push banner as a serializable bean with a
 * no-argument constructor and a getter/setter pair for each field. Neither constructor sets
 * pushId, so it stays null until setPushId is called. Values are stored exactly as given; no
 * accessor checks ranges or nulls.
 */
package com.ralsazo.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 这是APP主界面push轮播表
 */
public class AppHomePush implements Serializable {

	// Fields

	private Long pushId;//主键
	/**
	 * pushJumpType decides how pushJumpTo is to be read, but the two are stored independently, so
	 * a caller that changes one must keep the other consistent with it.
	 */
	private Short pushJumpType;//跳转类别：0表示具体商品。1网页链接，2第二课堂，3标签云
	/**
	 * Kept as a String so the same field can carry either a numeric id or a web URL.
	 */
	private String pushJumpTo;//跳转到：
							//	1具体商品：商品 Id
                            //	2网页链接：网页 URL
                            //	3第二课堂：课程 Id
                            //	4标签云：标签云 Id
	private Integer pushClicks;//点击量
	/**
	 * Position within the carousel; nothing in this class enforces the 1 to n range or keeps
	 * positions unique.
	 */
	private Short pushuNumber;//序号：1~n代表在轮播图的第几个轮播。
	private Timestamp pushTime;//时间
	private Short pushIf;//是否启用：0表示不启用。1表示启用。
	private String pushImage;//图片地址，存的不是真实地址，而是映射地址。url

	// Constructors

	/** default constructor */
	public AppHomePush() {
	}

	/** minimal constructor */
	public AppHomePush(Short pushJumpType, Integer pushClicks,
			Short pushuNumber, Timestamp pushTime, Short pushIf,
			String pushImage) {
		// The minimal constructor leaves pushJumpTo null, so an entry built this way has no jump
		// target until setPushJumpTo is called.
		this.pushJumpType = pushJumpType;
		this.pushClicks = pushClicks;
		this.pushuNumber = pushuNumber;
		this.pushTime = pushTime;
		this.pushIf = pushIf;
		this.pushImage = pushImage;
	}

	/** full constructor */
	public AppHomePush(Short pushJumpType, String pushJumpTo,
			Integer pushClicks, Short pushuNumber, Timestamp pushTime,
			Short pushIf, String pushImage) {
		this.pushJumpType = pushJumpType;
		this.pushJumpTo = pushJumpTo;
		this.pushClicks = pushClicks;
		this.pushuNumber = pushuNumber;
		this.pushTime = pushTime;
		this.pushIf = pushIf;
		this.pushImage = pushImage;
	}

	// Property accessors

	public Long getPushId() {
		return this.pushId;
	}

	public void setPushId(Long pushId) {
		this.pushId = pushId;
	}

	public Short getPushJumpType() {
		return this.pushJumpType;
	}

	public void setPushJumpType(Short pushJumpType) {
		this.pushJumpType = pushJumpType;
	}

	public String getPushJumpTo() {
		return this.pushJumpTo;
	}

	public void setPushJumpTo(String pushJumpTo) {
		this.pushJumpTo = pushJumpTo;
	}

	public Integer getPushClicks() {
		return this.pushClicks;
	}

	public void setPushClicks(Integer pushClicks) {
		this.pushClicks = pushClicks;
	}

	public Short getPushuNumber() {
		return this.pushuNumber;
	}

	public void setPushuNumber(Short pushuNumber) {
		this.pushuNumber = pushuNumber;
	}

	public Timestamp getPushTime() {
		return this.pushTime;
	}

	public void setPushTime(Timestamp pushTime) {
		this.pushTime = pushTime;
	}

	public Short getPushIf() {
		return this.pushIf;
	}

	public void setPushIf(Short pushIf) {
		this.pushIf = pushIf;
	}

	public String getPushImage() {
		return this.pushImage;
	}

	public void setPushImage(String pushImage) {
		this.pushImage = pushImage;
	}

}
