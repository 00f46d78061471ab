/*
 * Serializable holder for one row of the local comment2 table. All eight fields are strings,
 * including isread and objectid, so code that checks read state compares text values. Each field
 * has a matching getter and setter and nothing else.
 */
package com.bean;

import java.io.Serializable;

/** 本地 comment2 表中的一条评论/回复提醒 */
public class CommentRecord implements Serializable {
	private String name;
	private String content;
	private String time;
	private String url;
	private String authorname;
	private String title;
	/**
	 * Kept as a String here, whereas Reply.isread is an int.
	 */
	private String isread;
	private String objectid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
}
