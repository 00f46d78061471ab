/*
 * ImageView subclass that adds only the two-argument constructor needed for XML inflation.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 聊天界面中发送的图片 */
public class ProcessImageView extends ImageView {

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
