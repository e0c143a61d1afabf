/*
 * Immutable base for one row of the collection list, set once through a package-private
 * constructor, so only classes in this package can build one. Price and place already hold display
 * text.
 */
package com.ralsazo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 收藏列表中的一行，id 为收藏对象（兼职/二手商品）的 id
 */
public abstract class CollectItem implements Serializable {

	private int id;
	private String name;
	private String price;// 薪资/价格
	private String place;// 地点/类别一行
	private Date time;

	CollectItem(int id, String name, String price, String place, Date time) {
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
