// Stand-in for the QQ SDK's session token type (com.tencent.connect.auth.QQToken); never issued here.
package com.tencent.connect.auth;

public class QQToken {
}
