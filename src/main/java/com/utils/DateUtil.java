/*
 * Converts between Date and "yyyy-MM-dd HH:mm" strings, gives the current time with seconds, and
 * turns a past timestamp into a relative Chinese label.
 */
package com.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    
    public static Date strToDate(String strDate,String formatString) {  
		Date d = new Date();                 //创建Date对象
		DateFormat formater = new SimpleDateFormat(formatString); //创建DateFormat对象,指定转换格式
		try {
			d=formater.parse(strDate);       //调用parse()将字符串转换成Date日期类型
		} catch (ParseException e) {
			e.printStackTrace();             //转换失败时打印异常，返回当前时间
		}
		return d;
	}
    public static String DateToStr(Date date)  
    {  
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
        return format.format(date);  
    } 
	public static Date strToDate(String strDate) {  
		return strToDate(strDate,"yyyy-MM-dd HH:mm");
	}
    /**
     * Unlike the other formats, this one includes seconds.
     */
    public static String getNowDateString() {  
    	
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date date = new Date();  
        return df.format(date); 
    } 
    /**
     * Uses integer division, so 90 minutes ago gives days 0 and hours 1, which is "1小时前". A future
     * time, or a string that fails to parse (which yields the current time), falls through to
     * "刚刚".
     */
    public static String getDateSub(String data){
		//计算时间差 
		//刚刚               创建时间与当前时间差1分钟以内
		//N分钟之前          创建时间与当前时间差1小时以内
		//N小时之前          创建时间与当前时间差24小时以内 
		//N日之前            创建时间与当前时间差24小时以上
		String res;
		Date current_time = new Date();     
		Date date=DateUtil.strToDate(data,"yyyy-MM-dd HH:mm");
		long diff = current_time.getTime() - date.getTime(); 
		long days = diff / (1000 * 60 * 60 * 24); 
		if (days > 0)
		{   
			res = days + "日前"; 
		}
		else
		{   
			long hours = diff / (1000 * 60 * 60); 
			if (hours > 0)
			{   
				res = hours + "小时前";
			}
			else
			{   
				long mins = diff / (1000 * 60); 
				if (mins > 0)
				{   
					res = mins + "分钟前"; 
				}
				else
				{   
					res= "刚刚";
				} 
			} 
		} 
		return res;
    }
}
