/*
 * Forwards login results to the BDUnionSDK reporter: status 0 counts as success, and the user id
 * comes from getCpUid when the payload is a LoginUser, otherwise an empty string is sent.
 */
package com.baidu.game.publish.base.union;

import android.content.Context;

import com.baidu.bdunion.BDUnionSDK;
import com.baidu.game.publish.base.account.LoginUser;

public class UnionReporter {

    public static UnionReporter getInstance() {
        return ReporterHolder.INSTANCE;
    }

    public void reportLogin(Context context, String method, Object payload, int status) {

        if (payload instanceof LoginUser) {
            BDUnionSDK.getReporter().onLogin(method, status == 0,
                    ((LoginUser) payload).getCpUid());
        } else {
            BDUnionSDK.getReporter().onLogin(method, status == 0, "");
        }
    }

    private static class ReporterHolder {

        static UnionReporter INSTANCE = new UnionReporter();
    }
}
