/*
 * Maps integer status codes to constants that carry Chinese descriptions. The command handlers
 * decode a two-byte code from a reply, compare it with SUCCESS, look it up with fromCode and put
 * describe's text into a BmobException. fromCode returns the first constant whose code matches, so
 * each code must stay unique. describe compares by identity and names only the first eleven
 * constants; any other constant, or null, gives "other exception", while getMessage returns the
 * declared text for every constant.
 */
package cn.bmob.newim.core.config;

/**
 * server return the client-server exception code
 */
public enum  ResponseCode {
    /**
     * 20000 is the value the shown command handlers treat as success.
     */
    SUCCESS(20000, "成功"),
    ERROR_AUTH_PARAMS(20201, "验证参数错误"),
    ERROR_HANDSHAKE_PARAMS(20202, "心跳参数错误"),
    ERROR_SEND_MESSAGE_PARAMS(20203, "发送消息参数错误"),
    ERROR_UNKOWN_PACKAGE_TYPE(20301, "未知的包类型"),
    ERROR_AUTH_INIT(20302, "进行该操作前先进行auth操作"),
    ERROR_AUTH_INIT_REDIS(20303, "auth阶段初始化app时获取redis错误"),
    ERROR_AUTH_PARAMS_NULL(20304, "auth传入的参数有空值"),
    ERROR_SDK_CONNECT_ERROR(21000, "连接失败"),
    ERROR_SDK_AUTH_ERROR(21001, "auth验证错误"),
    ERROR_SDK_PARAMS_NULL(21002, "参数为空"),
    ERROR_SDK_MESSAGE_NULL(21004, "发送内容为空"),
    ERROR_SDK_NO_NETWORK(21005, "无网络连接"),
    ERROR_SDK_NO_LOGIN(21006, "用户未登录"),
    ERROR_SDK_MESSAGE_TYPE_NULL(21007, "消息类型为空"),
    ERROR_SDK_TOO_LARGET_CONTENT(21008, "消息内容过长（不可超过100k)"),
    ERROR_SDK_FILE_MESSAGE_NULL(21009, "文件类型的消息需设置remoteUrl和localPath两者中的一个"),
    ERROR_SDK_FILE_NOT_EXIST(21010, "文件不存在"),
    /**
     * This is declared last although its value 21003 falls between 21002 and 21004. fromCode
     * matches by value, so declaration order does not change lookups.
     */
    ERROR_SDK_SOCKET_CLOSE(21003, "socket未连接")
    ;

    /**
     * Both fields are assigned only in the constructor and never change afterwards.
     */
    private int code;
    private String message;

    private ResponseCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }


    /**
     * 得到对应的ResponseCode，未知的码返回null
     */
    public static final ResponseCode fromCode(int code) {
        // Linear scan over every constant; an unmatched code returns null, which describe turns
        // into "other exception". Example: fromCode(29999) gives null.
        ResponseCode[] codes = values();
        int length = codes.length;
        for (int i = 0; i < length; ++i) {
            ResponseCode candidate = codes[i];
            if (code == candidate.code) {
                return candidate;
            }
        }
        return null;
    }
    /**
     * 返回描述信息
     */
    public static final String describe(ResponseCode responseCode) {
        // Example: describe(ERROR_SDK_NO_NETWORK) returns "other exception", whereas
        // ERROR_SDK_NO_NETWORK.getMessage() returns its declared text.
        return responseCode == SUCCESS ? "成功" : (responseCode == ERROR_AUTH_PARAMS ? "验证参数错误" :
                (responseCode == ERROR_HANDSHAKE_PARAMS ? "心跳参数错误"
                    : (responseCode == ERROR_SEND_MESSAGE_PARAMS ? "发送消息参数错误"
                    : (responseCode == ERROR_UNKOWN_PACKAGE_TYPE ? "未知的包类型"
                    : (responseCode == ERROR_AUTH_INIT ? "进行该操作前先进行auth操作" :
                        (responseCode == ERROR_AUTH_INIT_REDIS ? "auth阶段初始化app时获取redis错误":
                        (responseCode == ERROR_AUTH_PARAMS_NULL ? "auth传入的参数有空值" :
                        (responseCode == ERROR_SDK_CONNECT_ERROR ? "连接失败" :
                        (responseCode == ERROR_SDK_AUTH_ERROR ? "auth验证错误" :
                            (responseCode == ERROR_SDK_PARAMS_NULL ? "参数为空" :
                        "other exception"))))))))));
    }
}
