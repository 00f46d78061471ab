// Stand-in for the QQ SDK's auth type (com.tencent.connect.auth.QQAuth); only named as a field type.
package com.tencent.connect.auth;

public class QQAuth {
}
