package com.baidu.game.publish.base.share;

public interface ShareCallback {

    void onSuccess();

    void onFailure();

    void onFailed(String msg);
}
