/*
 * Lets the logged-in Bmob user change their nickname and avatar. onCreate loads the current user
 * and the image options, then initView shows the stored avatar or a default one. Tapping the
 * avatar starts the camera, which writes to a new file under the SD card path. onActivityResult
 * shrinks that file in place and shows it. submit uploads the photo first when there is one and
 * then saves the name and icon URL on the user, using a loading dialog that every outcome
 * dismisses.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.bean.MyUser;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.view.MyPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.CompressUtils;
import com.utils.Loading_Dialog;
import com.utils.ToastUtils;

import java.io.File;
import java.util.UUID;

/**
 * 个人资料页面
 */
public class Personaldata extends BaseActivity implements View.OnClickListener {
	ImageView icon;
	ImageButton back;
	TextView compelete;
	TextView name;
	TextView mailbox;
	TextView photo;
	Uri imageUri;
	/**
	 * Static, so there is one value for all instances of this class. It stays null until a photo
	 * has been taken.
	 */
	static String photoPath;
	String PIC = ".jpg", path;
	File file;
	MyUser user;
	Context context;
	ImageLoader im;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personaldata);
		// A logged-in user is required. initView reads user.getIcon_url() at once and would throw
		// on null.
		user = BmobUser.getCurrentUser(Personaldata.this, MyUser.class);
		im = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.load_failed).showImageOnLoading(R.drawable.rc_ic_picture)
				.cacheOnDisk(true).cacheInMemory(true).build();
		initView();
		// context and path are set after initView because only the later click handlers and
		// callbacks use them.
		context = this;
		path = MyPopWindow.getSDCardPath();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		icon = (ImageView) findViewById(R.id.icon);
		back = (ImageButton) findViewById(R.id.back);
		compelete = (TextView) findViewById(R.id.complete);
		name = (TextView) findViewById(R.id.name1);
		photo = (TextView) findViewById(R.id.photo1);
		mailbox = (TextView) findViewById(R.id.mailbox);
		icon.setOnClickListener(this);
		back.setOnClickListener(this);
		compelete.setOnClickListener(this);
		// A null or empty icon URL falls back to the bundled head image. Any other URL is loaded
		// through the cached ImageLoader.
		if(user.getIcon_url()==null||"".equals(user.getIcon_url()))
		icon.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.user_head));
		else {
			im.displayImage(user.getIcon_url(), icon, options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.icon:
			takeCameraOnly();
			break;
		case R.id.complete:
			submit();
			break;
		}
	}

	private void takeCameraOnly() {
		// The random UUID name gives each capture its own file, such as "<uuid>.jpg" inside path.
		file = new File(path, UUID.randomUUID().toString() + PIC);
		imageUri = Uri.fromFile(file);
		photoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", false);
		// EXTRA_OUTPUT makes the camera write the full image to this file, so the result intent is
		// not relied on for the picture.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result is treated as the camera photo.
		if (RESULT_OK == resultCode) {
				// Reads the captured file, passes 300 by 300 as the size bounds, and then saves
				// the result back over the same path, so a later upload sends the smaller image.
				Bitmap mp = CompressUtils.compressBySize(photoPath, 300, 300);
				try {
					CompressUtils.saveFile(mp, photoPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				icon.setImageBitmap(mp);
		}
	}

	public void  submit() { 
		// toString() never returns null here, so only an empty nickname is rejected. Text made
		// only of spaces passes.
		if(name.getText().toString()!=null&&!"".equals(name.getText().toString())){
			final Dialog dg=Loading_Dialog.getDialog(context, "正在上传....");
	    	dg.show();
			// With no photo taken there is nothing to upload: only the name is saved.
			final BmobFile bmobFile=photoPath==null?null:new BmobFile(new File(photoPath));
			UploadFileListener uploaded=new UploadFileListener() {

				@Override
				public void onSuccess() {
					user.setName(name.getText().toString());
					if(bmobFile!=null)
					user.setIcon_url(bmobFile.getFileUrl(context));
					user.update(context, new UpdateListener() {
						
						@Override
						public void onSuccess() {
							dg.dismiss();
							ToastUtils.ShowToast(context, "更改成功");
						}
						
						@Override
						public void onFailure(int code, String msg) {
							dg.dismiss();
							ToastUtils.ShowToast(context, msg);
						}
					});
					}
				
				@Override
				public void onFailure(int code, String msg) {
					ToastUtils.ShowToast(context, msg);
					dg.dismiss();
				}
			};
			// With no file, onSuccess is called directly, so both cases share one update path.
			if(bmobFile==null) uploaded.onSuccess(); else bmobFile.upload(context, uploaded);
		}else {
			ToastUtils.ShowToast(context, "昵称不能为空");
		}
	}
}
