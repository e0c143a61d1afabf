/*
 * Collected part-time jobs, using CollectAdapter's rows and id handling unchanged with
 * PartCollection items.
 */
package com.ralsazo.adapter;

import android.content.Context;

import com.ralsazo.model.PartCollection;

import java.util.List;

/**
 * 兼职收藏列表，行 id 为兼职的 partId
 */
public class PartCollectAdapter extends CollectAdapter<PartCollection> {

	public PartCollectAdapter(List<PartCollection> data, Context context) {
		super(data, context);
	}
}
