/*
 * Bmob object for feedback: the submitting user and the text, with setters only.
 */
package com.bean;

import cn.bmob.v3.BmobObject;

/** 意见反馈 */
public class ProposalBean extends BmobObject {
	private MyUser user;
	private String content;

	public void setUser(MyUser user) {
		this.user = user;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
