/*
 * Bmob object for a comment that links the commenting user and the question it belongs to.
 * question and isreply have setters only, so in this class they are written but not read back.
 */
package com.bean;

import cn.bmob.v3.BmobObject;

/** 评论：title 为所评问题的主题，loushu 为楼层，isreply "1" 未通知 / "2" 已通知 */
public class CommentsBean extends BmobObject {
	private String content;
	/**
	 * Points to the user who wrote the comment.
	 */
	private MyUser user;
	private String title;
	/**
	 * Stored as an int floor number, unlike the string flags.
	 */
	private int loushu;
	private QuestionBean question;
	private String isreply;
	private String author_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MyUser getUser() {
		return user;
	}

	public void setUser(MyUser user) {
		this.user = user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLoushu() {
		return loushu;
	}

	public void setLoushu(int loushu) {
		this.loushu = loushu;
	}

	public void setQuestion(QuestionBean question) {
		this.question = question;
	}

	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}
}
