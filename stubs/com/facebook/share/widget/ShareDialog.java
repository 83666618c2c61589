/*
 * Stand-in for the Facebook SDK's ShareDialog: show() starts the share screen (here the stand-in
 * FacebookShareActivity) for the Share request code, and the result Intent that screen got (in tests,
 * the one the test plays) becomes the registered FacebookCallback: an error extra onError, a cancel
 * onCancel, RESULT_OK with a post id onSuccess. Only link and photo content can be shown.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    static final String TAG = "FacebookShareStub";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType) || SharePhotoContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        Log.i(TAG, "registerCallback " + callbackManager);
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                (resultCode, data) -> onShareResult(resultCode, data, callback));
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            Log.i(TAG, "show link " + link.getContentUrl());
            intent.putExtra(FacebookShareActivity.EXTRA_LINK, String.valueOf(link.getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            int count = ((SharePhotoContent) content).getPhotos().size();
            Log.i(TAG, "show photos " + count);
            intent.putExtra(FacebookShareActivity.EXTRA_PHOTO_COUNT, count);
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    private boolean onShareResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        String error = data == null ? null : data.getStringExtra(FacebookShareActivity.EXTRA_ERROR);
        if (!TextUtils.isEmpty(error)) {
            callback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(FacebookShareActivity.EXTRA_POST_ID)));
        }
        return true;
    }
}
