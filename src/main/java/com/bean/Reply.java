/*
 * Bmob object for a reply. Its two flags use different types, isreturn a String and isread an int,
 * unlike CommentsBean.isreply, which is a String. cengshu and isread have setters only, and user
 * and toUser link the sender and the addressee.
 */
package com.bean;

import cn.bmob.v3.BmobObject;

/** 回复：id 为所回复评论的 objectId，isreturn "1" 回复评论 / "2" 回复他人，isread 1 未通知 / 2 已通知 */
public class Reply extends BmobObject {
	private String content;
	/**
	 * A plain field named id, separate from the objectId inherited from BmobObject.
	 */
	private String id;
	private String title;
	private int cengshu;
	private MyUser user;
	private String author;
	private String isreturn;
	private MyUser toUser;
	private int isread;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCengshu(int cengshu) {
		this.cengshu = cengshu;
	}

	public MyUser getUser() {
		return user;
	}

	public void setUser(MyUser user) {
		this.user = user;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsreturn() {
		return isreturn;
	}

	public void setIsreturn(String isreturn) {
		this.isreturn = isreturn;
	}

	public MyUser getToUser() {
		return toUser;
	}

	public void setToUser(MyUser toUser) {
		this.toUser = toUser;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
}
