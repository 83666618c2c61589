/*
 * Receives one share outcome; onFailed may get a null message.
 */
package com.baidu.game.publish.base.share;

public interface ShareCallback {

    void onSuccess();

    void onCancel();

    void onFailed(String msg);
}
