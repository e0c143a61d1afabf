package com.ralsazo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 收藏列表中的一行兼职，id 为兼职的 partId
 */
public class PartCollection implements Serializable {

	private int id;
	private String name;
	private String pay;// 薪资
	private String place;// 地点/类别一行
	private Date time;

	public PartCollection(int id, String name, String pay, String place,
			Date time) {
		this.id = id;
		this.name = name;
		this.pay = pay;
		this.place = place;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPay() {
		return pay;
	}

	public String getPlace() {
		return place;
	}

	public Date getTime() {
		return time;
	}
}
