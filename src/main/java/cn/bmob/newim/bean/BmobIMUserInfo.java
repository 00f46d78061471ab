/*
 * Row of the user table: a local row id plus the user's id, display name and avatar; messages
 * point at it through uKeyId.
 */
package cn.bmob.newim.bean;

import java.io.Serializable;

/**
 * 用户信息表数据
 */
public class BmobIMUserInfo implements Serializable {

    /**
     * The three-argument constructor leaves this null; setBmobIMUserInfo on a message copies it
     * into uKeyId.
     */
    private Long id;
    /**
     * Account identifier, separate from the local row id.
     */
    private String userId;
    private String name;
    private String avatar;

    public BmobIMUserInfo(Long id, String userId, String name, String avatar) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public BmobIMUserInfo(String userId, String name, String avatar) {
        this(null, userId, name, avatar);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
