/*
 * Builds the query URL for a second-hand listing search. An Option holds keyword, price range,
 * categories, location, paging and sort, and buildQueryUri appends each non-null field to a base
 * URI as a query parameter.
 */
package com.ralsazo.query;

import android.net.Uri;

public class SecondQuery extends BaseQuery {
	public static class Option {
		private String key;
		private Boolean ie;
		private Integer pt;
		private Double fp;
		private Double up;
		private Integer fc;
		private Integer sc;
		private Integer ct;
		private Integer dis;
		private Integer page;
		private Integer pageSize;
		/**
		 * Unlike the other fields this is a primitive int, so it is never null and sortT is always
		 * sent, as 0 if never set.
		 */
		private int sortT;

		public Boolean getIe() {
			return ie;
		}

		public void setIe(Boolean ie) {
			this.ie = ie;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public int getSortT() {
			return sortT;
		}

		public void setSortT(int sortT) {
			this.sortT = sortT;
		}

		public Integer getPt() {
			return pt;
		}

		/**
		 * Negative values clear the field so pt is left out of the URL; a null argument throws
		 * when it is unboxed.
		 */
		public void setPt(Integer pt) {
			// 必须为非负数,否则删除Paramter键值对
			if (pt < 0) {
				this.pt = null;
			} else {
				this.pt = pt;
			}
		}

		public Double getFp() {
			return fp;
		}

		/**
		 * Price bounds are sent through Double.toString, so 10 becomes fp=10.0.
		 */
		public void setFp(Double fp) {
			this.fp = fp;
		}

		public Double getUp() {
			return up;
		}

		public void setUp(Double up) {
			this.up = up;
		}

		public Integer getFc() {
			return fc;
		}

		public void setFc(Integer fc) {
			this.fc = fc;
		}

		public Integer getSc() {
			return sc;
		}

		public void setSc(Integer sc) {
			this.sc = sc;
		}

		public Integer getCt() {
			return ct;
		}

		public void setCt(Integer ct) {
			this.ct = ct;
		}

		public Integer getDis() {
			return dis;
		}

		public void setDis(Integer dis) {
			this.dis = dis;
		}

		public Integer getPage() {
			return page;
		}

		public void setPage(Integer page) {
			this.page = page;
		}

		public void prePage() {
			page--;
		}

		/**
		 * Needs page set first, since the increment unboxes it.
		 */
		public void nextPage() {
			page++;
		}

		public Integer getPageSize() {
			return pageSize;
		}

		public void setPageSize(Integer pageSize) {
			this.pageSize = pageSize;
		}

	}

	/**
	 * Reads Option's private fields directly and appends them in this fixed order; for example,
	 * base /s with up 50.0 and nothing else set gives /s?up=50.0&sortT=0.
	 */
	public static String buildQueryUri(String uri, Option queryOption) {
		// 创建builder
		Uri.Builder builder = Uri.parse(uri).buildUpon();
		// 仅添加非空键值对
		appendParamter(builder, "key", queryOption.key);
		appendParamter(builder, "ie", queryOption.ie);
		appendParamter(builder, "pt", queryOption.pt);
		appendParamter(builder, "fp", queryOption.fp);
		appendParamter(builder, "up", queryOption.up);
		appendParamter(builder, "fc", queryOption.fc);
		appendParamter(builder, "sc", queryOption.sc);
		appendParamter(builder, "ct", queryOption.ct);
		appendParamter(builder, "dis", queryOption.dis);
		appendParamter(builder, "page", queryOption.page);
		appendParamter(builder, "pageSize", queryOption.pageSize);
		appendParamter(builder, "sortT", queryOption.sortT);

		// 返回URL
		return builder.toString();
	}
}
