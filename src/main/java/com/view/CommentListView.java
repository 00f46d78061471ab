/*
 * ListView subclass that adds only the two-argument constructor used when inflating from layout
 * XML.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 问题详情界面的评论列表 */
public class CommentListView extends ListView {

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
