/*
 * Image message: the type string comes from IMAGE, and getFileMetaData reads the picture's pixel
 * size and byte size from the local file without loading the pixels, storing them under "metaData"
 * in attr. Example: an 800×600 file of 120000 bytes gives
 * {"metaData":{"width":800,"height":600,"size":120000}}.
 */
package cn.bmob.newim.bean;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片消息
 */
public class BmobIMImageMessage extends BmobIMFileMessage {

    public BmobIMImageMessage(String path) {
        super(path);
    }

    @Override
    public String getMsgType() {
        return BmobIMMessageType.IMAGE.getType();
    }

    /**
     * 本地图片的宽高与大小，无本地路径时返回null
     */
    protected Map<String, Object> getFileMetaData() {
        if (localPath == null || localPath.length() == 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating a bitmap, so large
        // images cost no memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        Map<String, Object> metaData = new HashMap<>();
        metaData.put("width", options.outWidth);
        metaData.put("height", options.outHeight);
        // File.length returns 0 for a file that does not exist.
        metaData.put("size", new File(localPath).length());
        // attr is replaced on each call rather than merged, so earlier metadata is dropped.
        attr = new HashMap<>();
        attr.put("metaData", metaData);
        return attr;
    }
}
