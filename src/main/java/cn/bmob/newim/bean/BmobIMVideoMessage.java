/*
 * Video message: the type string comes from VIDEO, and getFileMetaData takes the map from
 * ImUtils.getMediaInfo, adds the file size and stores it under "metaData" in attr. With no local
 * path it returns null and leaves attr as it was.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.core.common.ImUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频消息
 */
public class BmobIMVideoMessage extends BmobIMFileMessage {

    @Override
    public String getMsgType() {
        return BmobIMMessageType.VIDEO.getType();
    }

    /**
     * 本地视频的格式、时长与大小，无本地路径时返回null
     */
    protected Map<String, Object> getFileMetaData() {
        if (localPath == null || localPath.length() == 0) return null;
        File file = new File(localPath);
        Map<String, Object> metaData = ImUtils.getMediaInfo(file);
        // size is written into the map returned by getMediaInfo, so that map must be non-null and
        // mutable.
        metaData.put("size", file.length());
        // attr is replaced on each call, as in the image message.
        attr = new HashMap<>();
        attr.put("metaData", metaData);
        return attr;
    }
}
