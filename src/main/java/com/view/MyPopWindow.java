/*
 * A full-screen popup form for composing a question: a theme, content with emoji inserted as image
 * spans, a category spinner and an optional camera photo, submitted through Bmob. The constructor
 * fixes temp.jpg under the detected storage path as the photo target. initconfig builds the
 * window, and initView binds the widgets and sends clicks to onClick. The photo button saves a
 * draft to SharedPreferences and then starts the camera through the hosting activity. submit
 * validates login, theme and content, then saves a QuestionBean, uploading the photo first when gd
 * has an adapter; on success it resets the form through doneback.
 */
package com.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.activity.LoginActivity;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.example.bishe.R;
import com.utils.ActivityUtils;
import com.utils.FileUtils;
import com.utils.Loading_Dialog;
import com.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class MyPopWindow extends PopupWindow implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	Activity context;
	int topheight = 0;
	/** popu窗口中的内容视图 */
	View contentView;
	/** 提交按钮 */
	Button bt;
	/** 表情按钮 */
	ImageView emtion;
	/** 返回按钮 */
	ImageView back;
	/** 照片 */
	ImageView photo;
	/** 主题编辑框 */
	EditText theme;
	/** 换行的内容编辑 */
	EditText content;
	/** 选择问题类型 */
	Spinner sp;
	/** 显示已经编辑了的图片 */
	GridView gd;
	/** 拍照 */
	ImageView miv;
	/** 当前选择的图片 */
	int resid;
	/** 选择的问题类型索引 */
	int position = 0;
	String nameemotion;
	/** 存放表情的集合 */
	List<HashMap> data_list;
	List<String> emotion_list;
	HashMap<String, String> map;
	Bitmap emotion_bp;
	/** shared对象 */
	SharedPreferences sh;
	SharedPreferences.Editor editor;
	/** 拍照用的 */
	private Uri imageUri;
	/** 拍照保存的图片 */
	File file;
	private static final int RESULT_CAMERA_ONLY = 100;
	Activity activity;

	boolean is_pic;

	public MyPopWindow(Context context, int topheight) {
		// The context must be an Activity; any other Context throws ClassCastException here.
		this.context = (Activity) context;
		this.activity = (Activity) context;

		String path = getSDCardPath();
		// One fixed file: every capture overwrites it, and submit uploads this same file.
		file = new File(path + "/" + "temp.jpg");
		imageUri = Uri.fromFile(file);
		// initconfig must run first because initView looks up every widget inside the contentView
		// it inflates.
		initconfig();
		initView();
	}

	/**
	 * 配置popupwindow
	 */
	public void initconfig() {
		// get contentview layout
		contentView = LayoutInflater.from(context).inflate(R.layout.publish,
				null);

		// Used for both width and height, so the popup covers the whole screen.
		int ws = ViewGroup.LayoutParams.MATCH_PARENT;

		// set size
		this.setWidth(ws);
		this.setHeight(ws);

		// A non-null background is what lets outside touches and the back key dismiss a
		// PopupWindow on older Android releases.
		ColorDrawable color = new ColorDrawable(context.getResources()
				.getColor(R.color.white));

		this.setBackgroundDrawable(color);

		// set focusable
		this.setFocusable(true);

		// set touch able
		this.setTouchable(true);

		// set can see out size
		this.setOutsideTouchable(true);

		// set it to popupwindow
		this.setContentView(contentView);

		// set an animation to popupwindow
		this.setAnimationStyle(R.style.PopupAnimation);

		// Because the window is focusable, this lets the soft keyboard open for the two edit
		// texts.
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		contentView.findViewById(R.id.imageview4);

		emtion = (ImageView) contentView.findViewById(R.id.emotion);
		emtion.setOnClickListener(this);
		back = (ImageView) contentView.findViewById(R.id.back);
		back.setOnClickListener(this);

		theme = (EditText) contentView.findViewById(R.id.theme);

		photo = (ImageView) contentView.findViewById(R.id.photo);
		photo.setOnClickListener(this);

		content = (EditText) contentView.findViewById(R.id.content1);

		sp = (Spinner) contentView.findViewById(R.id.style);

		bt = (Button) contentView.findViewById(R.id.submit);
		bt.setOnClickListener(this);

		sp.setOnItemSelectedListener(this);

		gd = (GridView) contentView.findViewById(R.id.mgridview);

	}

	@Override
	public void onClick(View v) {
		// Each widget is dispatched by its view id.
		switch (v.getId()) {
		case R.id.back:
			doneback();
			break;

		case R.id.emotion:
			showface();
			break;

		case R.id.submit:
			submit();
			break;

		case R.id.photo:
			// The draft is saved before the camera activity takes over, so typed text can be
			// restored afterwards.
			Write_down();
			takeCameraOnly();
			break;

		}

	}

	private void showface() {

		// The lists are rebuilt on every open; mGridViewAdapter and onItemClick both read the
		// shared data_list.
		data_list = new ArrayList<HashMap>();
		map = new HashMap<String, String>();
		emotion_list = new ArrayList<String>();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = View.inflate(context, R.layout.emotion_dialog, null);
		GridView gb = (GridView) v.findViewById(R.id.emotion);
		gb.setOnItemClickListener(this);
		// Each entry must contain a comma: for example "a.png,[x]" gives drawname "a" and name
		// "[x]". An entry without a comma makes pic[1] throw ArrayIndexOutOfBoundsException.
		emotion_list = FileUtils.getEmojiFile(context);

		for (int n = 0; n < emotion_list.size(); n++) {
			map = new HashMap<String, String>();
			String[] pic = emotion_list.get(n).split(",");
			// split takes a regex, so the dot matches any character; "a.png" still yields "a".
			String ss[] = pic[0].split(".png");
			map.put("drawname", ss[0]);
			map.put("name", pic[1]);
			data_list.add(map);
		}

		gb.setAdapter(new mGridViewAdapter());
		dialog.setContentView(v);
		dialog.show();
	}

	class mGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call. The drawable id comes from reflection on the
			// R.drawable field named drawname. If the lookup fails, the exception is only printed
			// and resid keeps whatever value it last held.
			nameemotion = (String) data_list.get(position).get("drawname");
			Class drawable = R.drawable.class;
			try {
				resid = drawable.getDeclaredField(nameemotion).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					resid);

			ImageView im = new ImageView(context);
			im.setImageBitmap(bitmap);

			return im;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Repeats the same reflective lookup as getView, then inserts the entry's name text at the
		// cursor.
		nameemotion = (String) data_list.get(position).get("drawname");
		Class drawable = R.drawable.class;
		try {
			resid = drawable.getDeclaredField(nameemotion).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		emotion_bp = BitmapFactory.decodeResource(context.getResources(), resid);
		insetImage((String) data_list.get(position).get("name"), emotion_bp);

	}

	public void insetImage(String m_png, Bitmap image) {
		// The inserted text stays the plain name, with an ImageSpan drawn over it, so
		// content.getText() still yields the name strings when submitted.
		Editable eb = content.getEditableText();
		int qqPosition = content.getSelectionStart();
		SpannableString ss = new SpannableString(m_png);
		Drawable drawable = new BitmapDrawable(image);
		ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0,
				ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// ImageSpan sizes and draws from the drawable's bounds, so these 35 x 35 px bounds take
		// effect even though they are set after setSpan.
		drawable.setBounds(0, 0, 35, 35);
		eb.insert(qqPosition, ss);

	}

	/**
	 * Resets every form field. Clearing gd's adapter makes the next submit treat the question as
	 * having no photo.
	 */
	public void doneback() {
		sp.setSelection(0);
		gd.setAdapter(null);
		theme.setText("");
		content.setText("");
		this.dismiss();
	}

	/**
	 * Scans /proc/mounts for a line containing both "sdcard" and ".android_secure" and returns its
	 * second field with "/.android_secure" removed. For example, "dev /mnt/sdcard/.android_secure
	 * vfat rw 0 0" gives "/mnt/sdcard". With no match, or on any exception, it returns the
	 * external storage directory.
	 */
	public static String getSDCardPath() {
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();
		Process p = null;
		try {
			p = run.exec(cmd);
			BufferedInputStream in = new BufferedInputStream(p.getInputStream());
			BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

			String lineStr;
			while ((lineStr = inBr.readLine()) != null) {
				// 获得命令执行后在控制台的输出信息
				if (lineStr.contains("sdcard")
						&& lineStr.contains(".android_secure")) {
					String[] strArray = lineStr.split(" ");
					// At least five space-separated fields are required before the mount point in
					// field 1 is used.
					if (strArray != null && strArray.length >= 5) {
						return strArray[1].replace("/.android_secure", "");
					}
				}
				if (p.waitFor() != 0 && p.exitValue() == 1) {
					// 检测命令是否执行失败。
				}
			}
			inBr.close();
			in.close();
		} catch (Exception e) {
			return Environment.getExternalStorageDirectory().getPath();
		} finally {
			// Also closes the process's streams on the early return and on an exception.
			if (p != null) {
				p.destroy();
			}
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	private void takeCameraOnly() {
		// EXTRA_OUTPUT asks the camera to write the full image to imageUri, that is to file,
		// instead of returning a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// The result comes back to the hosting activity under request code 1.
		activity.startActivityForResult(intent, REQUESTCODE);
	}

	private static int REQUESTCODE = 1;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen category index is sent as the question's position and saved by Write_down.
		this.position = position;

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void Write_down() {
		// The draft goes to the private "question" preferences under the keys theme, content and
		// spinner.
		sh = activity.getSharedPreferences("question", Context.MODE_PRIVATE);
		editor = sh.edit();
		editor.putString("theme", theme.getText().toString());
		editor.putString("content", content.getText().toString());
		editor.putInt("spinner", position);
		Toast.makeText(context, "456456456", Toast.LENGTH_SHORT).show();
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	public Spinner getSp() {
		return sp;
	}

	public void setSp(Spinner sp) {
		this.sp = sp;
	}

	public GridView getGd() {
		return gd;
	}

	public void setGd(GridView gd) {
		this.gd = gd;
	}

	public EditText getTheme() {
		return theme;
	}

	public void setTheme(EditText theme) {
		this.theme = theme;
	}

	public EditText getContent() {
		return content;
	}

	public void setContent(EditText content) {
		this.content = content;
	}

	private void submit() {
		// Checks run in order: not logged in opens LoginActivity, then an empty theme and then
		// empty content each show a toast and stop.
		boolean islogin = ActivityUtils.isLogin(context);
		if (!islogin) {
			ActivityUtils.toActivity(context, LoginActivity.class);
		} else {
			if (theme.getText().toString() == null
					|| "".equals(theme.getText().toString())) {
				ToastUtils.ShowToast(context, "主题不能为空");
			} else {
				if (content.getText().toString() == null
						|| "".equals(content.getText().toString())) {
					ToastUtils.ShowToast(context, "内容不能为空");
				} else {
					// Whether gd has an adapter decides if the photo file is uploaded.
					if (gd.getAdapter() == null) {
						is_pic = false;
					} else {
						is_pic = true;
					}

					final Dialog dg = Loading_Dialog.getDialog(context,
							"正在上传，请稍等");
					final QuestionBean question = new QuestionBean();

					// The current Bmob user is attached to the question as its author.
					MyUser user = BmobUser.getCurrentUser(context, MyUser.class);

					question.setTheme(theme.getText().toString());
					question.setContent(content.getText().toString());
					question.setPosition(position);
					question.setUser(user);
					question.setCishu(0);

					if (is_pic) {
						// The upload runs first, and the question is saved only in the upload's
						// onSuccess, with the file URL set. A failure at either step dismisses the
						// dialog and shows the message, leaving the form as it was.
						final BmobFile bmobfile = new BmobFile(file);
						dg.show();
						bmobfile.uploadblock(context, new UploadFileListener() {

							@Override
							public void onSuccess() {
								question.setFile_url(bmobfile
										.getFileUrl(context));
								question.save(context, new SaveListener() {

									@Override
									public void onSuccess() {
										dg.dismiss();
										ToastUtils.ShowToast(context, "发布成功");
										doneback();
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
								dg.dismiss();
								ToastUtils.ShowToast(context, msg);

							}
						});

					} else {
						// A question without a photo is saved with an empty file URL.
						question.setFile_url("");
						question.save(context, new SaveListener() {

							@Override
							public void onSuccess() {
								dg.dismiss();
								ToastUtils.ShowToast(context, "发布成功");
								doneback();
							}

							@Override
							public void onFailure(int code, String msg) {
								dg.dismiss();

								ToastUtils.ShowToast(context, msg);
							}
						});
					}

				}
			}
		}

	}
}
