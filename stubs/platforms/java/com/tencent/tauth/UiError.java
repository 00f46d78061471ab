// Stand-in for the QQ SDK's error value (com.tencent.tauth.UiError).
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
