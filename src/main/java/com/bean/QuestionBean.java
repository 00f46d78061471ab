/*
 * Bmob object for a question. The user field links the asker, and all six fields have getters and
 * setters. The text fields are theme, content and file_url, and the counters are plain ints.
 */
package com.bean;

import cn.bmob.v3.BmobObject;

/** 问题：主题、内容、类型索引(position)、提问者、阅读次数、图片地址 */
public class QuestionBean extends BmobObject {
	private String theme;
	private String content;
	private int position;
	private MyUser user;
	private int cishu;
	/**
	 * A single string, so one image address per question.
	 */
	private String file_url;

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public MyUser getUser() {
		return user;
	}

	public void setUser(MyUser user) {
		this.user = user;
	}

	public int getCishu() {
		return cishu;
	}

	public void setCishu(int cishu) {
		this.cishu = cishu;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
}
