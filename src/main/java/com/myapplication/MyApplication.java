/*
 * Starts the Bmob services, configures the global Universal Image Loader, and creates app-wide
 * static state when the process starts. listActivity is the registry BaseActivity writes to, so it
 * must exist before any activity starts, and exitapp walks it to finish each registered activity.
 * The CommentService intent and the two message counters are held in static fields with plain
 * accessors.
 */
package com.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import cn.bmob.newim.BmobIM;
import cn.bmob.push.BmobPush;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.service.CommentService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * An activity is added on its first onStart and removed on its onDestroy. exitapp finishes
     * each entry.
     */
    public static List<Activity> listActivity;
    public static Intent intent;
    ImageLoaderConfiguration config;
    public static int MessageNumber1=0;
    public static int MessageNumber=0;
	MyApplication context;
	File path;
    @Override
	public void onCreate() {
		context=this;
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
	    super.onCreate();

		// The image cache goes on the SD card when it is mounted, else under the app's cache dir.
		path = getCacheDir();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory();// 获取SDCard的目录路径功能
		}
		File cacheDir = new File(path.getAbsoluteFile(), "ImageLoaderCache");
		// Disk and memory caches are each given 5 * 1024 * 1024 = 5,242,880 bytes, decoded images
		// kept in memory are limited to 480 by 800 pixels, and five threads load images.
		config = new ImageLoaderConfiguration.Builder(context)
	    .discCache(new UnlimitedDiskCache(cacheDir))
	    .diskCacheSize(5 * 1024 * 1024)
	    .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
	    .memoryCacheSize(5 * 1024 * 1024)
	    .memoryCacheExtraOptions(480, 800)
	    .threadPoolSize(5)
	    .imageDownloader(new BaseImageDownloader(context))
	    .writeDebugLogs()
	    .build();
	ImageLoader.getInstance().init(config);
			// Created in onCreate, which runs before any activity's onStart can call setActivity.
			listActivity=new ArrayList<Activity>();	
			// Built with the application context and an explicit action, and readable afterwards
			// through getIntent.
			intent=new Intent(getApplicationContext(),CommentService.class);
		    intent.setAction("com.service.CommentService");	
		    BmobIM.init(this);
		    Bmob.initialize(context, "YOUR_BMOB_APP_ID");
		    BmobInstallation.getCurrentInstallation(this).save();
		    BmobPush.startWork(context);
			super.onCreate();
	}
    public static void setActivity(Activity activity)
    {
    	// onStart runs each time an activity returns to the foreground, so the contains check
    	// keeps each activity listed once.
    	if(!listActivity.contains(activity))
    	listActivity.add(activity);
    }
    
    public static void exitapp()
    {
    	for(int i=0;i<listActivity.size();i++)
    	{
    		listActivity.get(i).finish();
    	}
    }
	
	public static Intent getIntent() {
		return intent;
	}
	public static void setIntent(Intent intent) {
		MyApplication.intent = intent;
	}
	public static int getMessageNumber() {
		return MessageNumber;
	}
	public static void setMessageNumber(int messageNumber) {
		MessageNumber = messageNumber;
	}
	public static int getMessageNumber1() {
		return MessageNumber1;
	}
	public static void setMessageNumber1(int messageNumber1) {
		MessageNumber1 = messageNumber1;
	}
	
}
