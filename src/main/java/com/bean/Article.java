/*
 * Bmob object for a news item's title, source, time, content and url; it has getters only, and
 * nothing in it sets the fields.
 */
package com.bean;

import cn.bmob.v3.BmobObject;

/** 首页新闻文章 */
public class Article extends BmobObject {
	private String title;
	private String from;
	private String time;
	private String content;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getFrom() {
		return from;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
