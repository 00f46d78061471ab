package cn.bmob.newim.listener;

/**
 * 前台观察者：存在时不显示通知栏
 */
public interface ObseverListener {
}
