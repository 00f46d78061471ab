/*
 * Connection states of the IM client: disconnected, connecting, connected, or no network
 * available.
 */
package cn.bmob.newim.core;

/**
 * 连接状态
 */
public enum ConnectionStatus {
    DISCONNECT, CONNECTING, CONNECTED, NETWORK_UNAVAILABLE
}
