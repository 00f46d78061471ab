// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): marker of the IM SDK's listeners.
package com.bmob.btp.callback;

public interface IListener {
}
