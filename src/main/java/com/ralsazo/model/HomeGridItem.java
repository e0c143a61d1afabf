/*
 * Immutable pair of label text and icon resource id for one home grid cell.
 */
package com.ralsazo.model;

/**
 * 主页网格的一项：文字和图标
 */
public class HomeGridItem {
	private String text;
	private int iconId;

	public HomeGridItem(String text, int iconId) {
		this.text = text;
		this.iconId = iconId;
	}

	public String getText() {
		return text;
	}

	public int getIconId() {
		return iconId;
	}
}
