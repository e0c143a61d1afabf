/*
 * Builds the query URL for a part-time listing search. The caller fills an Option with filters,
 * sort and paging, and buildQueryUri then appends each set field to a base URI as a query
 * parameter. Fields left null are omitted, so an unset filter never reaches the request.
 */
package com.ralsazo.query;

import android.net.Uri;

public class PartQuery extends BaseQuery {

	public static class Option {
		private String key;
		private Boolean ie;
		private Integer pt;
		private Short tt;
		private Integer pw;
		private Integer cl;
		private Integer ct;
		private Integer dis;
		private Integer page;
		private Integer pageSize;
		private Integer sortT;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Boolean getIe() {
			return ie;
		}

		public void setIe(Boolean ie) {
			this.ie = ie;
		}

		public Integer getPt() {
			return pt;
		}

		/**
		 * Negative values clear the field so the parameter is dropped; for example -1 leaves pt
		 * out of the URL. A null argument throws when it is unboxed for the comparison.
		 */
		public void setPt(Integer pt) {
			// 必须为非负数,否则删除Paramter键值对
			if (pt < 0) {
				this.pt = null;
			} else {
				this.pt = pt;
			}
		}

		public Short getTt() {
			return tt;
		}

		public void setTt(Short tt) {
			// 必须为非负数,否则删除Paramter键值对
			if (tt < 0) {
				this.tt = null;
			} else {
				this.tt = tt;
			}
		}

		public Integer getPw() {
			return pw;
		}

		public void setPw(Integer pw) {
			// 必须为非负数,否则删除Paramter键值对
			if (pw < 0) {
				this.pw = null;
			} else {
				this.pw = pw;
			}
		}

		public Integer getCl() {
			return cl;
		}

		public void setCl(Integer cl) {
			this.cl = cl;
		}

		public Integer getSortT() {
			return sortT;
		}

		public void setSortT(Integer sort) {
			this.sortT = sort;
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

		/**
		 * Needs page set first, since the increment unboxes it; page 1 becomes 2.
		 */
		public void nextPage() {
			page++;
		}

		public void prePage() {
			page--;
		}

		public Integer getPageSize() {
			return pageSize;
		}

		public void setPageSize(Integer pageSize) {
			this.pageSize = pageSize;
		}

	}

	/**
	 * Reads Option's private fields directly, which the nested class allows. Values are appended
	 * in this fixed order and encoded by Uri.Builder; for example, base /p with key a and page 2
	 * gives /p?key=a&page=2.
	 */
	public static String buildQueryUri(String uri, Option queryOption) {
		// 创建builder
		Uri.Builder builder = Uri.parse(uri).buildUpon();
		// 仅添加非空键值对
		appendParamter(builder, "key", queryOption.key);
		appendParamter(builder, "ie", queryOption.ie);
		appendParamter(builder, "pt", queryOption.pt);
		appendParamter(builder, "tt", queryOption.tt);
		appendParamter(builder, "pw", queryOption.pw);
		appendParamter(builder, "cl", queryOption.cl);
		appendParamter(builder, "ct", queryOption.ct);
		appendParamter(builder, "dis", queryOption.dis);
		appendParamter(builder, "page", queryOption.page);
		appendParamter(builder, "pageSize", queryOption.pageSize);
		appendParamter(builder, "sortT", queryOption.sortT);
		return builder.toString();
	}
}
