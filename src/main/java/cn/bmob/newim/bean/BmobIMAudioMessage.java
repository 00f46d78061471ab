/*
 * Voice message built on the file message. It adds a playback duration, rebuilds itself from a
 * stored generic message whose extra JSON holds the duration, and fills the "metaData" map that
 * the conversation's send path copies into the outgoing extra.
 */
package cn.bmob.newim.bean;

import android.text.TextUtils;

import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.util.IMLogger;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 音频消息
 */
public class BmobIMAudioMessage extends BmobIMFileMessage {

    // 语音播放时长
    private double duration;

    @Override
    public String getMsgType() {
        return BmobIMMessageType.VOICE.getType();
    }

    /**
     * 构造函数
     */
    public BmobIMAudioMessage() {
    }

    public BmobIMAudioMessage(String path) {
        super(path);
    }

    public BmobIMAudioMessage(File file) {
        super(file);
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * 静态方法
     */
    private static BmobIMAudioMessage wrap(BmobIMMessage message) {
        // Throws a RuntimeException unless the type is VOICE. It copies every field one by one.
        // Any exception from copying the conversation or user info is swallowed, which leaves
        // those two unset.
        if(!message.getMsgType().equals(BmobIMMessageType.VOICE.getType()))
            throw new RuntimeException("msg type is not audio");
        BmobIMAudioMessage msg=new BmobIMAudioMessage();
        msg.setId(message.getId());
        msg.setFromId(message.getFromId());
        msg.setToId(message.getToId());
        msg.setMsgType(message.getMsgType());
        msg.setCreateTime(message.getCreateTime());
        msg.setUpdateTime(message.getUpdateTime());
        msg.setContent(message.getContent());
        msg.setExtra(message.getExtra());
        msg.setConversationId(message.getConversationId());
        msg.setConversationType(message.getConversationType());
        msg.setSendStatus(message.getSendStatus());
        msg.setReceiveStatus(message.getReceiveStatus());
        try {
            msg.setBmobIMConversation(message.getBmobIMConversation());
            msg.setBmobIMUserInfo(message.getBmobIMUserInfo());
        }catch(Exception e){
            //ignore
        }
        msg.setCkeyId(message.getCkeyId());
        msg.setUKeyId(message.getUKeyId());
        return msg;
    }

    /**创建音频消息
     */
    public static BmobIMAudioMessage buildFromDB(boolean isFile,BmobIMMessage message) {
        // The extra must be JSON with a "metaData" entry that itself parses as JSON with
        // "duration". A missing key or bad JSON is caught and printed, leaving the duration at 0.
        // Otherwise the duration is rounded half-up to a whole number: 3.6 becomes 4.0 and 2.5
        // becomes 3.0.
        BmobIMAudioMessage audioMessage=wrap(message);
        try {
            String msgExtra = message.getExtra();
            if(!TextUtils.isEmpty(msgExtra)){
                JSONObject jsonObject = new JSONObject(msgExtra);
                String metaDataExtra = jsonObject.getString("metaData");
                if(!TextUtils.isEmpty(metaDataExtra)){
                    JSONObject metaData = new JSONObject(metaDataExtra);
                    double duration = metaData.getDouble("duration");
                    //保留零位小数
                    audioMessage.setDuration(new BigDecimal(duration).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue());
                }else{
                    IMLogger.debug("BmobIMAudioMessage的extra中metaData为空");
                }
            }else{
                IMLogger.debug("BmobIMAudioMessage的extra为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //content即为远程地址
        if(!isFile){
            // When isFile is false the stored content is taken as the remote URL; when true,
            // remoteUrl is left unset.
            audioMessage.setRemoteUrl(message.getContent());
        }
        return audioMessage;
    }

    /**
     * Reuses and clears attr on every call, so earlier keys are dropped. With a positive duration
     * the result is {"metaData": {"duration": d}}. Otherwise, if a local path is set, the metadata
     * comes from ImUtils.getMediaInfo plus "size", the file length in bytes. With neither, it
     * returns null and attr is left untouched.
     */
    protected Map<String,Object> getFileMetaData(){
        if(getDuration() > 0){
            if(this.attr == null){
                this.attr = new HashMap<>();
            }
            this.attr.clear();
            Map<String,Object> metaData = new HashMap<>();
            metaData.put("duration",this.duration);
            this.attr.put("metaData",metaData);
            return attr;
        }else{
            if (!TextUtils.isEmpty(this.localPath)) {
                if(this.attr == null){
                    this.attr = new HashMap<>();
                }
                this.attr.clear();
                File file = new File(this.localPath);
                Map<String,Object> metaData = ImUtils.getMediaInfo(file);
                //将文件大小放置metaData中
                metaData.put("size", file.length());
                this.attr.put("metaData",metaData);
                return attr;
            }
            return null;
        }
    }
}
