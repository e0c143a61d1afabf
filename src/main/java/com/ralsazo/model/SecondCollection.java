/*
 * Collection row for a second-hand item, adding nothing to the inherited fields.
 */
package com.ralsazo.model;

import java.util.Date;

/**
 * 收藏列表中的一行二手商品，id 为商品的 secondId
 */
public class SecondCollection extends CollectItem {

	public SecondCollection(int id, String name, String price, String place,
			Date time) {
		super(id, name, price, place, time);
	}
}
