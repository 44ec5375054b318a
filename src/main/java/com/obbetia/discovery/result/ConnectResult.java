package com.obbetia.discovery.result;

/**
 * 与服务端连接结果
 */
public enum ConnectResult {
	/**
	 * 连接成功
	 */
	CONNECTED,
	/**
	 * 连接失败
	 */
	FAILED,
	/**
	 * 连接被阻止
	 */
	REFUSED
}
