// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): a failed call, with its error code.
package cn.bmob.v3.exception;

public class BmobException extends Exception {

	/** Code of a failure with no more specific code. */
	public static final int GENERIC = 9015;

	private final int errorCode;

	public BmobException(String msg) {
		this(GENERIC, msg);
	}

	public BmobException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public BmobException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.errorCode = GENERIC;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
