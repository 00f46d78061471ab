/*
 * Logs MediaRecorder errors under the "voice" tag, naming the generic unknown-error code and
 * printing any other code as its number, followed by the extra value; it does not stop or reset
 * the recorder.
 */
package cn.bmob.newim.core;

import android.media.MediaRecorder;

import com.bmob.utils.BmobLog;

public class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        String whatDesc;
        // Only the generic unknown error has a name here; e.g. what 2 with extra 0 logs as "2,0".
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                whatDesc = "MEDIA_RECORDER_ERROR_UNKNOWN";
                break;
            default:
                whatDesc = Integer.toString(what);
        }

        BmobLog.i("voice", String.format("MediaRecorder error occured: %s,%d", whatDesc, extra));
    }
}
