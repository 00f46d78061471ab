/*
 * Returns display strings for a user, with fallbacks: the objectId when there is no nickname, or
 * "1" when the nickname or icon URL is missing or empty.
 */
package com.utils;

import com.bean.MyUser;

public class GetNameUtils {
    /**获取用户的昵称用于显示*/
	public static String getauthorname(MyUser user){
		String name;
		if (user.getName()==null||"".equals(user.getName())) {
			name=user.getObjectId();
		}
    	else{
    		name=user.getName();
    	}
		return name;
    	
    }
	/**获取用户的昵称，没有昵称则返回"1"*/
	public static String getauthorname1(MyUser user){
		String name;
		if (user.getName()==null||"".equals(user.getName())) {
			name="1";
		}
    	else{
    		name=user.getName();
    	}
		return name;
    	
    }
	/**获取用户的头像链接，没有头像则返回"1"*/
	public static String getIconUrl(MyUser user){
		String iconUrl;
		// A single | evaluates both sides; the result matches ||, since equals(null) is false.
		if (user.getIcon_url()==null|"".equals(user.getIcon_url())) {
			iconUrl="1";
		}
    	else{
    		iconUrl=user.getIcon_url();
    	}
		return iconUrl;
    	
    }
}
