/*
 * Polls the recorder's peak amplitude about ten times a second while recordManager.recording stays
 * true. Each poll is scaled to a small volume level and posted, with a tick count, as message 10
 * to the manager's handler.
 */
package cn.bmob.newim.core;

import android.os.Message;

/**
 * Description :获取录音的音量等级
 */
final class AmplitudePoller implements Runnable {
    private BmobRecordManager recordManager;

    AmplitudePoller(BmobRecordManager recordManager) {
        this.recordManager = recordManager;
    }

    @Override
    public final void run() {
        int ticks = 0;
        while (recordManager.recording.get()) {
            // Integer scaling of the peak amplitude; for example, 20000 * 5 / 32768 gives level 3.
            int volumeLevel = recordManager.recorder.getMaxAmplitude() * 5 / 32768;
            if (volumeLevel > 5) {
                volumeLevel = 5;
            }
            Message msg = new Message();
            msg.arg1 = volumeLevel;  //录音音量大小
            msg.arg2 = ticks;//录音时间
            msg.what = 10;
            recordManager.handler.sendMessage(msg);
            //10次/秒
            try {
                Thread.sleep(100);
                ticks++;
            } catch (InterruptedException ex) {
                // Restores the interrupt flag and ends polling, so interrupting the thread stops
                // it even while recording is still set.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
