/*
 * Lists OubaArea entries sorted by a pinyin-based key and lets a fast-scroll index jump to a
 * letter. Each entry's sort key is computed from its area name whenever a list is handed in. The
 * overridden notifyDataSetChanged re-sorts with PinyinComparator before every refresh, so
 * updateDate also yields a sorted list. Section numbers are the character codes of the keys' first
 * characters.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralsazo.entity.OubaArea;
import com.ralsazo.util.text.CharacterParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<OubaArea> list = null;
	private Context mContext;
	private CharacterParser parser;
	private PinyinComparator pinyinComp;

	public SortAdapter(Context mContext, List<OubaArea> list) {
		this.mContext = mContext;
		pinyinComp = new PinyinComparator();
		parser = CharacterParser.getInstance();

		for (OubaArea area : list) {
			// Keys must be set before sorting because the comparator reads them.
			area.setSortKey(praseSortKey(area.getAreaName()));
		}

		this.list = list;
		Collections.sort(this.list, pinyinComp);
	}

	public void updateDate(List<OubaArea> list) {
		for (OubaArea area : list) {
			area.setSortKey(praseSortKey(area.getAreaName()));
		}

		this.list = list;
		this.notifyDataSetChanged();
	}

	private String praseSortKey(String str) {
		// If the parser's spelling begins with a Latin letter, the whole spelling is uppercased
		// and used as the key. Otherwise the key becomes '#', so every name whose spelling starts
		// with a digit or symbol falls into the same group.
		String sortKey = parser.getSelling(str);
		String sortKeyCap = sortKey.substring(0, 1).toUpperCase(Locale.US);
		if (sortKeyCap.matches("[A-Z]")) {
			return sortKey.toUpperCase(Locale.US);
		} else {
			return "#";
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting here, before the base refresh, keeps the order valid for whatever list was
		// swapped in.
		Collections.sort(list, pinyinComp);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(android.R.layout.simple_list_item_1, parent,
					false);
		}

		TextView tv = (TextView) v;
		tv.setTextColor(Color.BLACK);
		tv.setText(this.list.get(position).getAreaName());
		return tv;
	}

	/**
	 * 根据char获取首字母出现的位置
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// sectionIndex is a character code: passing 'C' (67) returns the first index whose key
		// starts with C, or -1 when none does. Because the list is sorted, that index is where the
		// letter's block begins.
		int pos = -1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortKey();
			char firstChar = sortStr.toUpperCase(Locale.US).charAt(0);
			if (firstChar == sectionIndex) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * 根据pos位置获取持有的char
	 */
	@Override
	public int getSectionForPosition(int position) {
		String sortKey = list.get(position).getSortKey();
		// Returns the first character's code, for example 66 for a key starting with B, or 35 for
		// '#'.
		return sortKey.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public class PinyinComparator implements Comparator<OubaArea> {

		@Override
		public int compare(OubaArea lhs, OubaArea rhs) {
			// "#" 排在最后
			if (lhs.getSortKey().equals("#") && rhs.getSortKey().equals("#")) {
				return 0;
			} else if (rhs.getSortKey().equals("#")) {
				return -1;
			} else if (lhs.getSortKey().equals("#")) {
				return 1;
			} else {
				return lhs.getSortKey().compareTo(rhs.getSortKey());
			}
		}

	}
}
