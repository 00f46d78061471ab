/*
 * Shows each bitmap in the list in a photo_item image view, reusing recycled rows, with the
 * position doubling as the item id. The list is held by reference, so the caller has to notify the
 * adapter after adding or removing photos.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.bishe.R;

import java.util.List;

/** 发布问题弹窗中显示拍摄的照片，remove 按钮由 MainActivity 监听 */
public class PhotoAdapter extends BaseAdapter {
	Context context;
	List<Bitmap> list;

	public PhotoAdapter(Context context, List<Bitmap> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.photo_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_item);
		// Set on every bind, so a recycled row shows the bitmap for its new position.
		image.setImageBitmap(list.get(position));
		return convertView;
	}
}
