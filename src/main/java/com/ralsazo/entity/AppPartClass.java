/*
 * Describes one node of a product category tree: classParent refers to another category by its
 * classId, and classLevel records the node's depth. Plain serializable bean whose setters do no
 * validation.
 */
package com.ralsazo.entity;

import java.io.Serializable;

/**
 * 这是商品信息的 主要分类。
 */
public class AppPartClass implements Serializable {

	// Fields

	private Integer classId;//主键
	private Integer classLevel;//等级：1时为主要商品分类，2为次要商品分类，3为更细的商品分类（如衣服类别：羽绒服，冬衣，毛衣）
	/**
	 * Held as a bare Integer id rather than an object reference, so finding the parent category
	 * takes a separate lookup by classId.
	 */
	private Integer classParent;//上级分类
	private String class_;//分类名称

	// Constructors

	/** default constructor */
	public AppPartClass() {
	}

	/** minimal constructor */
	public AppPartClass(Integer classLevel, String class_) {
		// Only level and name are set; classId and classParent stay null until their setters are
		// called.
		this.classLevel = classLevel;
		this.class_ = class_;
	}

	/** full constructor */
	public AppPartClass(Integer classId, Integer classLevel,
			Integer classParent, String class_) {
		this.classId = classId;
		this.classLevel = classLevel;
		this.classParent = classParent;
		this.class_ = class_;
	}

	// Property accessors

	public Integer getClassId() {
		return this.classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public Integer getClassLevel() {
		return this.classLevel;
	}

	public void setClassLevel(Integer classLevel) {
		this.classLevel = classLevel;
	}

	public Integer getClassParent() {
		return this.classParent;
	}

	public void setClassParent(Integer classParent) {
		this.classParent = classParent;
	}

	public String getClass_() {
		return this.class_;
	}

	public void setClass_(String class_) {
		this.class_ = class_;
	}

}
