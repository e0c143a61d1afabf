package com.ralsazo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 收藏列表中的一行二手商品，id 为商品的 secondId
 */
public class SecondCollection implements Serializable {

	private int id;
	private String name;
	private String price;// 价格
	private String place;// 地点/类别一行
	private Date time;

	public SecondCollection(int id, String name, String price, String place,
			Date time) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.place = place;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getPlace() {
		return place;
	}

	public Date getTime() {
		return time;
	}
}
