package com.view;

/**
 * 可拖动的view 接口
 */
public interface Pullable {
	/**
	 * 判断是否可以向上滑动
	 */
	public boolean canPullUp();

	/**
	 * 判断是否可以向下滑动
	 */
	public boolean canPullDown();
}
