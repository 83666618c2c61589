/*
 * Notified when processOrderJson finishes querying an order or finds none.
 */
package com.baidu.game.publish.base.union;

public interface PayCallback {

    void onSuccess();

    void onFailure();
}
