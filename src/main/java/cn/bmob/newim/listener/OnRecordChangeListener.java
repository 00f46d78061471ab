/*
 * Callbacks through which a recording reports its current volume and its elapsed time with the
 * local file path.
 */
package cn.bmob.newim.listener;

/**
 * 录音音量、时长的回调
 */
public interface OnRecordChangeListener {

    void onVolumnChanged(int volume);

    void onTimeChanged(int recordTime, String localPath);
}
