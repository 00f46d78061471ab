/*
 * Contract for starting, cancelling and stopping a voice recording per conversation, and for
 * reaching its recorder and file path.
 */
package cn.bmob.newim.listener;

import android.media.MediaRecorder;

/**
 * 录音控制
 */
public interface RecordControlListener {

    void startRecording(String conversationId);

    void cancelRecording();

    int stopRecording();

    boolean isRecording();

    MediaRecorder getMediaRecorder();

    String getRecordFilePath(String conversationId);
}
