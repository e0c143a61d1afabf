/*
 * Collected second-hand items, using CollectAdapter's rows and id handling unchanged with
 * SecondCollection items.
 */
package com.ralsazo.adapter;

import android.content.Context;

import com.ralsazo.model.SecondCollection;

import java.util.List;

/**
 * 二手收藏列表，行 id 为商品的 secondId
 */
public class SecondCollectAdapter extends CollectAdapter<SecondCollection> {

	public SecondCollectAdapter(List<SecondCollection> data, Context context) {
		super(data, context);
	}
}
