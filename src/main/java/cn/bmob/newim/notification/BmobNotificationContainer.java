/*
 * Groups notification texts under one user id and user name; texts accumulate in the order
 * addMessage is called.
 */
package cn.bmob.newim.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏中某个用户的消息集合
 */
public class BmobNotificationContainer {

    private String userId;
    private String userName;
    /**
     * getMessages returns this same list, so callers that change it change the container; it
     * starts empty and keeps duplicates.
     */
    private List<String> messages = new ArrayList<>();

    public BmobNotificationContainer(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
