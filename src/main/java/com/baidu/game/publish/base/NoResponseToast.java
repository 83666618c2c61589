/*
 * Runs on the main thread; it shows a long toast and then closes the screen with -1001 and no
 * text.
 */
package com.baidu.game.publish.base;

import android.widget.Toast;

class NoResponseToast implements Runnable {
    final NoResponseChecker checker;

    @Override
    public void run() {
        Toast.makeText(checker.activity, "未知错误，页面无响应", Toast.LENGTH_LONG).show();
        checker.activity.finishWithResult(-1001, null, null);
    }

    NoResponseToast(NoResponseChecker checker) {
        this.checker = checker;
    }
}
