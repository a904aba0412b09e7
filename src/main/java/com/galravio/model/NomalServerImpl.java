/*
 * Implementations must accept a null object, since the 110 callback passes null.
 */
package com.galravio.model;

/**
 * 普通服务器结果回调, on the main thread: result is a message code such as 101, 103 or 110.
 */
public interface NomalServerImpl {
	void NomalServerCallback(int result, Object object);
}
