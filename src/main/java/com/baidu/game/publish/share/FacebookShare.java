/*
 * Shares a link or a photo to Facebook through the SDK's ShareDialog, reading the URL or image
 * file from the hosting activity's intent extras. The constructor registers a callback that maps
 * the SDK's success, cancel and error results onto the ShareCallback from the base class. Those
 * results arrive only if the hosting activity passes its activity results to handleActivityResult,
 * which hands them to the shared CallbackManager.
 */
package com.baidu.game.publish.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.game.publish.base.share.ShareCallback;
import com.baidu.game.publish.base.share.ShareHandler;
import com.baidu.game.publish.base.utils.Logger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class FacebookShare extends ShareHandler {

    private CallbackManager callbackManager;
    private ShareDialog     shareDialog;

    static {
        CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
    }

    public FacebookShare(Activity activity, ShareCallback callback) {
        super(activity, callback);
        // One CallbackManager per instance; it must be the same one fed by handleActivityResult,
        // or the callback registered below never fires.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.info("分享成功");
                FacebookShare.this.callback.onSuccess();
            }

            @Override
            public void onCancel() {
                Logger.info("分享取消");
                FacebookShare.this.callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.info("分享失败");
                // Only the exception's message is passed on, and it may be null.
                FacebookShare.this.callback.onFailed(error.getMessage());
            }
        });
    }

    @Override
    public void shareLink() {
        String url = getActivity().getIntent().getStringExtra("shareURL");
        // Covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(url)) {
            Logger.error("传入的url为空");
            callback.onFailed("url is null");
            return;
        }

        // canShow is checked before the content is built; when it is false the caller gets
        // onFailed instead of the dialog.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
            shareDialog.show(linkContent);
        } else {
            callback.onFailed("your devices can not share URL to Facebook");
        }

    }

    @Override
    public void sharePhoto() {
        // Expects a java.io.File as a serializable extra; a missing extra gives null and fails
        // below.
        File imageFile = (File) getActivity().getIntent().getSerializableExtra("shareIMG");
        if (imageFile == null) {
            Logger.error("传入的图片文件为空");
            callback.onFailed("image file is null");
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
        // decodeFile returns null when the file is missing or is not a decodable image.
        if (bitmap == null) {
            Logger.error("传入的图片为空");
            callback.onFailed("image is null");
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            shareDialog.show(content);
        } else {
            callback.onFailed("share image need to install Facebook App");
        }

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Must be called from the host activity's onActivityResult for share results to reach the
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
}
