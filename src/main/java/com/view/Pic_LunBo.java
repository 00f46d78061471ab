/*
 * A RelativeLayout carousel of up to five images. Five fixed ImageViews serve as pages, their
 * image URLs come from a Bmob query for LunBoPic, and each page opens a fixed link. A handler
 * moves to the next page every 3 s and is stopped and restarted by detach and attach.
 * onPageScrolled moves the orange highlight among five dots. Clicking an image starts WebActivity
 * with the link that instantiateItem stored in the view's tag.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.activity.WebActivity;
import com.bean.LunBoPic;
import com.example.bishe.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class Pic_LunBo extends RelativeLayout implements ViewPager.OnPageChangeListener {

	// 数据部分
	Context context;
	/** 每张图片点击后打开的网址 */
	String[] URL = new String[5];

	/**
	 * Five ImageViews reused as the pages; the adapter adds and removes these same instances.
	 */
	List<ImageView> list = new ArrayList<ImageView>();
	/** 设置每次显示的图片是第几个 */
	int i;
	/*******************************************/
	// 控件部分
	/** ViewPager容器 */
	ViewPager vp;
	/** ImageView小圆点 */
	ImageView image_point1, image_point2, image_point3, image_point4,
			image_point5;
	/** 根视图的引用 */
	View mview;
	/** 适配器 */
	ViewPagerAdapter adapter;
	/*****************************************************/
	// 多线程部分
	/** 滚动的ViewPager的页数 */
	int ps = 0;

	/**
	 * Re-posts itself on every message, so the 3 s cycle keeps running while the view is attached
	 * to a window; i is never reset and wraps through % 5, so i = 7 shows page 2.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			i++;
			// Until the query returns the adapter has no pages and ViewPager ignores the call;
			// with fewer than five pages, ViewPager clamps an index past the last page.
			vp.setCurrentItem(i % 5);
			handler.sendEmptyMessageDelayed(1, 3000);

		};
	};

	ImageLoader imageloader;
	DisplayImageOptions options;

	// 从数据库获得的图片地址集合
	List<LunBoPic> urllist = new ArrayList<LunBoPic>();

	public Pic_LunBo(Context context) {
		super(context);
		this.context = context;

		initView();

	}

	public Pic_LunBo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView();

	}

	public Pic_LunBo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initView();

	}

	private void initView() {

		imageloader = ImageLoader.getInstance();
		// Shows placeholder drawables while loading and on failure, and caches loaded images in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.load_failed)
				.showImageOnLoading(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// 初始化布局
		LayoutInflater.from(context).inflate(R.layout.pic_carousel,
				this, true);

		// 找到布局中的控件

		vp = (ViewPager) findViewById(R.id.pic_car_viewpager);

		// Five dots, one per possible page, driven by onPageScrolled.
		image_point1 = (ImageView) findViewById(R.id.image1);
		image_point2 = (ImageView) findViewById(R.id.image2);
		image_point3 = (ImageView) findViewById(R.id.image3);
		image_point4 = (ImageView) findViewById(R.id.image4);
		image_point5 = (ImageView) findViewById(R.id.image5);
		/** 初始化控件 */
		URL[0] = "http://www.cnsoftbei.com/";
		URL[1] = "http://www.wicwuzhen.cn/";
		URL[2] = "http://www.icoding.net/";
		URL[3] = "http://cccc.patest.cn/";
		URL[4] = "http://www.52jingsai.com/article-1739-1.html";

		// FIT_XY stretches each image to fill its page, ignoring the aspect ratio.
		ImageView image1 = new ImageView(context);
		image1.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView image2 = new ImageView(context);
		image2.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView image3 = new ImageView(context);
		image3.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView image4 = new ImageView(context);
		image4.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView image5 = new ImageView(context);
		image5.setScaleType(ImageView.ScaleType.FIT_XY);

		// These integer tags are replaced by link strings in instantiateItem before a view is
		// added, and the click listener reads the tag as a String.
		image1.setTag(0);
		image2.setTag(1);
		image3.setTag(2);
		image4.setTag(3);
		image5.setTag(4);

		image1.setOnClickListener(new MyOnClikListener());
		image2.setOnClickListener(new MyOnClikListener());
		image3.setOnClickListener(new MyOnClikListener());
		image4.setOnClickListener(new MyOnClikListener());
		image5.setOnClickListener(new MyOnClikListener());

		list.add(image1);
		list.add(image2);
		list.add(image3);
		list.add(image4);
		list.add(image5);

		/******************************************************/
		vp.setFocusable(true);

		// Page scroll callbacks drive the dot highlighting.
		vp.setOnPageChangeListener(this);
		// 设置第一次加载时为第0页
		vp.setCurrentItem(0);
		// 设置轮播速度 每3秒播放一张图片 1000 = 1秒
		handler.sendEmptyMessageDelayed(1, 3000);

		// 实例化适配器
		adapter = new ViewPagerAdapter();
		// getCount is 0 until the query below delivers results.
		vp.setAdapter(adapter);

		// 从数据库获得图片集合
		BmobQuery<LunBoPic> bmobquery = new BmobQuery<LunBoPic>();

		// Asynchronous. On success the results are appended, not replaced, and
		// notifyDataSetChanged lets the pager create pages.
		bmobquery.findObjects(context, new FindListener<LunBoPic>() {

			@Override
			public void onSuccess(List<LunBoPic> pics) {

				// 数据添加
				urllist.addAll(pics);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onError(int code, String msg) {

				// On failure the message is toasted and the carousel stays without pages.
				ToastUtils.ShowToast(context, msg);
			}
		});

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// initView already queues a tick, so this check keeps a single pending tick rather than
		// two parallel cycles.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending tick, which stops the self-reposting cycle while the view is off
		// screen.
		handler.removeMessages(1);
		super.onDetachedFromWindow();
	}

	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * position indexes the five-element image list and URL array directly, so getCount shows
		 * at most five query results.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 从网络获取图片
			imageloader.displayImage(urllist.get(position).getUrl(),
					list.get(position), options);

			// The link comes from the fixed array by page index, not from the query record.
			list.get(position).setTag(URL[position]);
			container.addView(list.get(position));
			// Because getCount never exceeds five, position % 5 equals position here.
			return list.get(position % 5);
		}

		@Override
		public int getCount() {
			// Example: three query results give three pages; eight results give five.
			return Math.min(urllist.size(), list.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the same ImageView that instantiateItem added for this position.
			container.removeView(list.get(position));
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Grays the dot of the last highlighted page, then highlights the dot of position, the
		// leftmost page currently visible.
		switch (ps % 5) {
		case 0:
			image_point1.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_gray));
			break;
		case 1:
			image_point2.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_gray));
			break;
		case 2:
			image_point3.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_gray));
			break;
		case 3:
			image_point4.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_gray));
			break;
		case 4:
			image_point5.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_gray));
			break;
		default:
			break;
		}
		// position is the leftmost visible page during a drag, so the highlight moves only once
		// that page changes.
		switch (position) {
		case 0:
			image_point1.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_orange));
			break;
		case 1:
			image_point2.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_orange));
			break;
		case 2:
			image_point3.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_orange));
			break;
		case 3:
			image_point4.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_orange));
			break;
		case 4:
			image_point5.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.circle_orange));
			break;
		default:
			break;
		}
		// Remembered so the next call can gray this dot. For example, dragging from page 1 to page
		// 2 keeps dot 2 orange until position becomes 2, then grays dot 2 and lights dot 3.
		ps = position;

	}

	@Override
	public void onPageSelected(int position) {

	}

	class MyOnClikListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Set by instantiateItem to the page's link and passed to WebActivity under the key
			// "url".
			String url = (String) v.getTag();
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			Bundle bl = new Bundle();
			bl.putString("url", url);
			intent.putExtras(bl);
			context.startActivity(intent);
		}

	}
}
