/*
 * Stand-in for the LINE SDK's LineLoginApi: gives the Intent that opens the login screen (here the
 * stand-in LineAuthActivity) for a channel id, and reads the login result back from that screen's
 * result Intent: a token gives SUCCESS with profile and credential, no token (a cancel) CANCEL, an
 * error extra or no result Intent an error.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {

    static final String TAG = "LineLoginStub";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        Log.i(TAG, "getLoginIntent channelId=" + channelId);
        return new Intent(context, LineAuthActivity.class).putExtra(LineAuthActivity.EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        Log.i(TAG, "getLoginResultFromIntent data=" + (data == null ? null : data.getExtras()));
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("no login result"));
        }
        String error = data.getStringExtra(LineAuthActivity.EXTRA_ERROR);
        if (!TextUtils.isEmpty(error)) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null,
                    new LineApiError(error));
        }
        String token = data.getStringExtra(LineAuthActivity.EXTRA_ACCESS_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(data.getStringExtra(LineAuthActivity.EXTRA_USER_ID),
                        data.getStringExtra(LineAuthActivity.EXTRA_DISPLAY_NAME)),
                new LineCredential(new LineAccessToken(token)), null);
    }
}
