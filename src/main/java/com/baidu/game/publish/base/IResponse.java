/*
 * Receives an asynchronous result as a ResultCode status, a message and a payload.
 */
package com.baidu.game.publish.base;

public interface IResponse<T> {
	
	void onResponse(int status, String msg, T object);
	
}
