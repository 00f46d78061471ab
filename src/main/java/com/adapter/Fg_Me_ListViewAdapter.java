/*
 * Builds the three fixed rows of the "me" screen: a header showing the login state, a row with the
 * problem and personal-info buttons, and a row with settings buttons and exit. Every getView call
 * inflates a fresh row and keeps its views in fields, so that ClickListener can change the header
 * in place. The header bind stores the current user in `user`. Row 2 and every click read that
 * value, so binding position 0 is what sets it, and the exit action clears it. All buttons share
 * ClickListener, which sends any click to the login screen while `user` is null.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.v3.BmobUser;

import com.activity.ClauseActivity;
import com.activity.LoginActivity;
import com.activity.MyProblem;
import com.activity.Personaldata;
import com.activity.ProposalActivity;
import com.activity.RecommendedActivity;
import com.bean.MyUser;
import com.brodcast.MessageBrodcast;
import com.example.bishe.R;
import com.myapplication.MyApplication;
import com.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.ActivityUtils;

public class Fg_Me_ListViewAdapter extends BaseAdapter {
	Activity activity;
	Context context;
	LayoutInflater inflater;
	View headview;
	View second_item;
	View third_item;
	View childview;
	View mview;
	CircleImageView circleimageview;
	DisplayImageOptions option;
	ImageLoader imload;
	MyUser user;
	Button exit;
	Button bt;
	Button opinion;
	Button recommend;
	Button help;
	Button problem;
	Button personalInfr;
	TextView user_text;

	public Fg_Me_ListViewAdapter(Context context) {
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		inflater = LayoutInflater.from(context);
		option = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.load_failed)
				.showImageOnLoading(R.drawable.rc_ic_picture).cacheOnDisk(true)
				.cacheInMemory(true).build();
		imload = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// Always exactly three rows, matched to positions 0, 1 and 2 in getView.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each bind builds a new row and the fields point at the latest
		// one built.
		if (position==0) {
			headview = inflater.inflate(R.layout.listview_header, null, false);
			circleimageview = (CircleImageView) headview.findViewById(R.id.userheader);
			bt=(Button) headview.findViewById(R.id.please_login);
			user_text=(TextView) headview.findViewById(R.id.musername);
			// `user` is refreshed only here; row 2's setup and ClickListener rely on this value.
			user = BmobUser.getCurrentUser(context,MyUser.class);
			if(user!=null){
				bt.setVisibility(View.INVISIBLE);
				user_text.setVisibility(View.VISIBLE);
				// With no name set, the objectId is shown instead.
				if (user.getName()!=null) {
					user_text.setText(user.getName());
				}else{
				user_text.setText(user.getObjectId());}
				// A null icon URL falls back to the bundled head image.
				if(user.getIcon_url()!=null){
					imload.displayImage(user.getIcon_url(),circleimageview,option);
				}else {
					circleimageview.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_head));
				}
					
			}else{
				bt.setVisibility(View.VISIBLE);
				// The login button gets a listener only while nobody is logged in.
				bt.setOnClickListener(new ClickListener());
				user_text.setVisibility(View.INVISIBLE);
			}
			mview = headview;
		}

		if (position==1) {
			second_item = inflater.inflate(R.layout.listview_second_item, null,false);
			problem = (Button) second_item.findViewById(R.id.myproblem);
			problem.setOnClickListener(new ClickListener());
			personalInfr = (Button) second_item.findViewById(R.id.personalInfo);
			personalInfr.setOnClickListener(new ClickListener());
			mview = second_item;
		}

		if (position==2) {
			third_item = inflater.inflate(R.layout.listview_third_item, null,false);
			// With no logged-in user, exit keeps its layout visibility, and opinion, recommend and
			// help get no listener.
			if(user!=null){
				exit = (Button) third_item.findViewById(R.id.exit);
			    exit.setVisibility(View.VISIBLE);
			    exit.setOnClickListener(new ClickListener());

			opinion = (Button) third_item.findViewById(R.id.opinion);
			recommend = (Button) third_item.findViewById(R.id.recommend);
			help = (Button) third_item.findViewById(R.id.help);
			opinion.setOnClickListener(new ClickListener());
			recommend.setOnClickListener(new ClickListener());
			help.setOnClickListener(new ClickListener());
			}
			mview = third_item;
		}

		// The row built above is returned; getCount limits positions to 0–2, so one of the three
		// branches always sets mview.
		return mview;
	}

	
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The login check comes before the switch, so while logged out every button leads to
			// LoginActivity whatever its id.
			if (user==null) {
	    		ActivityUtils.toActivity(context, LoginActivity.class);
			}else{
			
			switch (v.getId()) {
			// The login button gets this listener only while nobody is logged in, and exit clears
			// `user`, so its click lands in the branch above.
			case R.id.please_login:
				MyApplication.exitapp();
	    		context.stopService(MyApplication.getIntent());
	    		ActivityUtils.toActivity(context,LoginActivity.class);
				break;
			case R.id.myproblem:
				ActivityUtils.toActivity(context,MyProblem.class);
				break;
			case R.id.personalInfo:
				ActivityUtils.toActivity(context, Personaldata.class);
				break;
			case R.id.opinion:
				ActivityUtils.toActivity(context, ProposalActivity.class);
				break;
			case R.id.recommend:
				ActivityUtils.toActivity(context, RecommendedActivity.class);
				break;
			case R.id.help:
				ActivityUtils.toActivity(context, ClauseActivity.class);
				break;
			// Swaps the header back to the login state in place, then logs out, stops the comment
			// alerts and zeroes the message counters. The view is updated without rebinding the
			// list, so `user` is cleared here.
			case R.id.exit:
				v.setVisibility(View.INVISIBLE);
				bt.setVisibility(View.VISIBLE);
				// The header's login button reuses this listener. Because `user` is set to null
				// below, its next click is routed to the login screen.
				bt.setOnClickListener(this);
				user_text.setVisibility(View.INVISIBLE);
				user_text.setClickable(false);
				BmobUser.logOut(context);
				BmobIM.getInstance().disConnect();
				MyApplication.exitapp();
	    		MyApplication.setMessageNumber(0);
				MessageBrodcast.setLast_number(0);
				MyApplication.setMessageNumber1(0);
	    		context.stopService(MyApplication.getIntent());
				user = null;
				break;
			default:
				break;
			}
			}
		}
		
	}

}
