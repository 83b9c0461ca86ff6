package com.android.xwtech.o2o.model;

/**
 * One news item of the side menu.
 */
public class News {

	private String news_title; // 标题
	/**
	 * url is the detail page, and news_title is the only text the item holds.
	 */
	private String url; // 详情页地址

	public String getNews_title() {
		return news_title;
	}

	public String getUrl() {
		return url;
	}
}
