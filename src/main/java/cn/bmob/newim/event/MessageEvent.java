/*
 * Holds one received message together with its conversation and its sender's info as a
 * Serializable value. There are no setters, so the fields can only be filled through the
 * three-argument constructor.
 */
package cn.bmob.newim.event;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;

import java.io.Serializable;

/** 消息接收事件
 */
public class MessageEvent implements Serializable {

    private BmobIMMessage message;
    private BmobIMConversation conversation;
    private BmobIMUserInfo fromUserInfo;

    /**
     * Leaves all three fields null, so every getter returns null.
     */
    public MessageEvent(){}

    public MessageEvent(BmobIMMessage message, BmobIMConversation conversation, BmobIMUserInfo fromUserInfo) {
        this.message = message;
        this.conversation = conversation;
        this.fromUserInfo = fromUserInfo;
    }


    /** 取出当前的消息发送者一些基本信息：头像、昵称、username
     */
    public BmobIMUserInfo getFromUserInfo(){
        return fromUserInfo;
    }

    /** 获取当前的接收到的消息
     */
    public BmobIMMessage getMessage() {
        return message;
    }

    /** 获取当前接收到消息所对应的会话信息，能获取会话类型、会话名称、会话id等基本信息
     */
    public BmobIMConversation getConversation() {
        return conversation;
    }
}
