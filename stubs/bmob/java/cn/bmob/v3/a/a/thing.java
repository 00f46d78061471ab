// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): not-null check.
package cn.bmob.v3.a.a;

public final class thing {

	public static <T> T Code(T t) {
		if (t == null) {
			throw new NullPointerException();
		}
		return t;
	}
}
