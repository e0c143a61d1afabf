/*
 * Collection row for a part-time job; getPay is simply the inherited price text.
 */
package com.ralsazo.model;

import java.util.Date;

/**
 * 收藏列表中的一行兼职，id 为兼职的 partId
 */
public class PartCollection extends CollectItem {

	public PartCollection(int id, String name, String pay, String place,
			Date time) {
		super(id, name, pay, place, time);
	}

	/** 薪资 */
	public String getPay() {
		return getPrice();
	}
}
