package cn.bmob.newim.core;

import android.media.MediaRecorder;

import com.bmob.utils.BmobLog;

public class BmobRecordManager$RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public BmobRecordManager$RecorderErrorListener(BmobRecordManager manager) {
    }

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        String whatDesc = "";
        switch (what) {
            case 1:
                whatDesc = "MEDIA_RECORDER_ERROR_UNKNOWN";
                break;
            default:
                whatDesc = Integer.toString(what);
        }

        BmobLog.i("voice", String.format("MediaRecorder error occured: %s,%d", new Object[]{whatDesc, Integer.valueOf(extra)}));
    }
}
