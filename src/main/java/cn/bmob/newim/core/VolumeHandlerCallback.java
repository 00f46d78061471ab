/*
 * Handles the messages posted while recording. For code 10 it forwards the volume level to the
 * record listener on every tick, and the elapsed seconds with the record file path on every tenth
 * tick. Other codes are left unhandled.
 */
package cn.bmob.newim.core;

import android.os.Handler;
import android.os.Message;

/**
 * Description :处理录音音量大小，以及录音的录制时间
 */
final class VolumeHandlerCallback implements Handler.Callback {
    private BmobRecordManager recordManager;

    VolumeHandlerCallback(BmobRecordManager recordManager) {
        this.recordManager = recordManager;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 10) {
            int volumeLevel = msg.arg1;
            int ticks = msg.arg2;
            if (recordManager.recordChangeListener != null) {
                recordManager.recordChangeListener.onVolumnChanged(volumeLevel);
                // With ticks posted every 100 ms, tick 0 reports 0 seconds, tick 10 reports 1
                // second, and tick 25 reports nothing.
                if (ticks % 10 == 0) {//每隔1秒提醒一次
                    recordManager.recordChangeListener.onTimeChanged((ticks / 10), recordManager.recordFilePath);
                }
            }
            // Message 10 counts as handled even when no listener is set.
            return true;
        }
        return false;
    }
}
