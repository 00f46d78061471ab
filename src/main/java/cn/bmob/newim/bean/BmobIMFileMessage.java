/*
 * Message that carries a file. It keeps the local path given at construction, uploads that file
 * through BmobFile and records the resulting address in remoteUrl. Subclasses fill attr with
 * metadata about the local file. upload calls the listener only after remoteUrl has been set, so
 * the listener can read the URL back from the message.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.BmobIM;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.util.Map;

/**
 * 文件消息
 */
public class BmobIMFileMessage extends BmobIMMessage {

    /**
     * Path of the file on the device; upload reads it, so it must be set before upload is called.
     */
    protected String localPath;
    //文件的元数据，以"metaData"为键放入extra
    protected Map<String, Object> attr;
    private String remoteUrl;

    public BmobIMFileMessage() {
    }

    public BmobIMFileMessage(String path) {
        this.localPath = path;
    }

    public BmobIMFileMessage(File file) {
        // The File form stores the absolute path, so a relative File still gives a usable path
        // later.
        this(file.getAbsolutePath());
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /**
     * 上传本地文件，成功后remoteUrl为文件地址，listener收到该地址
     */
    public void upload(final BmobListener<String> listener) {
        // new File throws NullPointerException when localPath is null.
        final BmobFile file = new BmobFile(new File(localPath));
        file.upload(BmobIM.appContext, new UploadFileListener() {
            public void onSuccess() {
                // remoteUrl is assigned before the listener runs, so code inside the listener also
                // sees the URL on the message.
                remoteUrl = file.getFileUrl(BmobIM.appContext);
                listener.internalDone(remoteUrl, null);
            }

            public void onFailure(int code, String msg) {
                // Failure passes only the wrapped error with no URL, and remoteUrl keeps its
                // previous value.
                listener.internalDone(new BmobException(code, msg));
            }
        });
    }
}
