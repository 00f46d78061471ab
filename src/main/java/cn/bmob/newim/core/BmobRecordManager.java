/*
 * Records voice clips from the microphone as mono AMR-NB into a new file for each recording, under
 * the voice folder, the hashed current user id and the conversation id. startRecording sets up or
 * reuses the MediaRecorder and starts an AmplitudePoller on the thread pool. The poller works with
 * the handler's VolumeHandlerCallback while the recording flag is set. stopRecording releases the
 * recorder and returns the whole seconds recorded; cancelRecording also deletes the file.
 */
package cn.bmob.newim.core;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.listener.OnRecordChangeListener;
import cn.bmob.newim.listener.RecordControlListener;

import com.bmob.utils.BmobLog;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *          录音管理者
 *
 */
public class BmobRecordManager implements RecordControlListener {

    MediaRecorder recorder;
    private String recordFileName;
    /**完整路径*/
    String recordFilePath;
    /**
     * Atomic because the poller on the pool thread reads it while the caller's thread changes it.
     */
    AtomicBoolean recording=new AtomicBoolean(false);
    private static volatile BmobRecordManager instance;
    /**录音最大时长*/
    public static int MAX_RECORD_TIME=60;//s
    /**录音最小时长*/
    public static int MIN_RECORD_TIME=1;//s
    private ExecutorService executor;
    OnRecordChangeListener recordChangeListener;
    private static Object LOCK=new Object();

    private File recordFile;
    private long recordStartTime;

    /**
     * init runs under the lock only when the outer check found no instance, so later calls reuse
     * the existing thread pool.
     */
    public static BmobRecordManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance =new BmobRecordManager();
                }
                instance.init(ctx);
            }
        }
        return instance;
    }
    public void init(Context context){
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Created with the current thread's Looper, so the first getInstance call must come from a
     * thread that has one, such as the main thread.
     */
    final Handler handler=new Handler(new VolumeHandlerCallback(this));

    public void setOnRecordChangeListener(OnRecordChangeListener listener){
        this.recordChangeListener=listener;
    }

    @Override
    public void startRecording(String conversationId) {
        // A recorder that still exists is stopped and reset, then set up again from the start.
        if (recorder == null) {
            recorder = new MediaRecorder();
        } else {
            stopRecorder();
            recorder.reset(); // You can reuse the object by calling reset() after stopping the recording, and setting it up again
        }
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//格式
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);  //设置录制的声道，1为单声道，2为立体声
        recorder.setAudioEncodingBitRate(12200);
        recorder.setOnErrorListener(new RecorderErrorListener());
        // The file name must be set first, because getRecordFilePath builds the path from
        // recordFileName.
        recordFileName = getRecordFileName();
        recordFilePath=getRecordFilePath(conversationId);
        recordFile=new File(recordFilePath);
        // 设置录音保存的文件
        recorder.setOutputFile(recordFile.getAbsolutePath());

        try {
            recorder.prepare();
            recorder.start();
            recording.set(true);
            recordStartTime=new Date().getTime();
            // The poller starts only after start() succeeds and the flag is true.
            executor.execute(new AmplitudePoller(this));
        } catch (final IllegalStateException e) {
            // On failure the recorder is released and cleared, so the next startRecording builds a
            // new one. The empty file created earlier is kept.
            BmobLog.i("voice","IllegalStateException thrown while trying to record a greeting");
            recording.set(false);
            recorder.release();
            recorder=null;
        } catch (final IOException e) {
            BmobLog.i("voice","IOException thrown while trying to record a greeting");
            recording.set(false);
            recorder.release();
            recorder=null;
        }

    }

    @Override
    public void cancelRecording() {
        if(recorder!=null) {
            stopRecorder();
            recorder.release();
            recorder=null;
            // Deletes only a regular file that exists, so a discarded clip leaves no audio behind.
            if(recordFile!=null && recordFile.exists() && !recordFile.isDirectory()) {
                recordFile.delete();
            }
            recording.set(false);
        }
    }

    @Override
    public int stopRecording() {
        // Returns 0 when nothing is recording. The time is truncated, so 2500 ms reports 2
        // seconds.
        int recordTime=0;
        if(recorder!=null) {
            recording.set(false);
            stopRecorder();
            recorder.release();
            recorder = null;
            Date now = new Date();
            recordTime=(int)(now.getTime()-recordStartTime)/1000;
        }
        return recordTime;
    }

    /**停止录音；尚未录到声音时stop()会抛出RuntimeException，此时忽略
     */
    private void stopRecorder() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio has been captured yet
        }
    }

    @Override
    public boolean isRecording() {
        return recording.get();
    }

    @Override
    public MediaRecorder getMediaRecorder() {
        return recorder;
    }

    @Override
    public String getRecordFilePath(String conversationId) {
        // Creates any missing folders and an empty file. If creating the file fails, the error is
        // printed and the path is still returned.
        String parent = ImUtils.md5Hex(BmobIM.getInstance().getCurrentUid());

        File parentFile=new File(BmobIM.BMOB_VOICE_DIR+File.separator+parent+File.separator+conversationId);
        if(!parentFile.exists())
            parentFile.mkdirs();

        File file=new File(parentFile.getAbsolutePath()+File.separator+recordFileName);
        try {
            if(!file.exists())
                file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Named by the current time in milliseconds, for example 1700000000000.amr, so two recordings
     * started in the same millisecond share a name.
     */
    protected String getRecordFileName() {
        return System.currentTimeMillis()+".amr";
    }
}
