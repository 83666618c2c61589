/*
 * The SDK's internal result callback: a result code, its description and the result's entity.
 */
package com.baidu.game.publish.base;

public interface ResultCallback<T> {
    void onCallback(int resultCode, String resultDesc, T entity);
}
