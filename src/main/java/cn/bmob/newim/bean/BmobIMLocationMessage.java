/*
 * Location message whose type string comes from LOCATION; getMetaData wraps the address under
 * "metaData", so address "A" gives {"metaData":{"address":"A"}}.
 */
package cn.bmob.newim.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 位置消息：content为地址
 */
public class BmobIMLocationMessage extends BmobIMMessage {

    private String address;

    @Override
    public String getMsgType() {
        return BmobIMMessageType.LOCATION.getType();
    }

    public String getAddress() {
        return address;
    }

    /** "metaData"为位置信息 */
    Map<String, Object> getMetaData() {
        // New maps are built on each call, so a caller may change the result freely.
        Map<String, Object> metaData = new HashMap<>();
        metaData.put("address", address);
        Map<String, Object> map = new HashMap<>();
        map.put("metaData", metaData);
        return map;
    }
}
