/*
 * Adds a display name and an icon url to BmobUser; the account fields come from BmobUser.
 */
package com.bean;

import cn.bmob.v3.BmobUser;

/** 用户：昵称和头像地址 */
public class MyUser extends BmobUser {
	private String name;
	private String icon_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
}
