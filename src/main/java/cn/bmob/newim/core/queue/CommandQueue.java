/*
 * Interface the service exposes to the client; init is the only call it defines.
 */
package cn.bmob.newim.core.queue;

/**
 * BmobImService提供给BmobIMClient的接口
 */
public interface CommandQueue {

    void init();
}
