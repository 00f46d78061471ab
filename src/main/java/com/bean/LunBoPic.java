/*
 * Bmob object holding only the url of one carousel picture.
 */
package com.bean;

import cn.bmob.v3.BmobObject;

/** 首页轮播图片 */
public class LunBoPic extends BmobObject {
	private String url;

	public String getUrl() {
		return url;
	}
}
