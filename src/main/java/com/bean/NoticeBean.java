/*
 * Serializable holder for one notice's content, sender name and time, all strings, the same three
 * fields MessageBrodcast stores.
 */
package com.bean;

import java.io.Serializable;

/** 推送的公告：内容、发布人、时间 */
public class NoticeBean implements Serializable {
	private String content;
	private String name;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
