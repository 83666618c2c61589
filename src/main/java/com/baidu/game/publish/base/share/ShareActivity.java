/*
 * Hosts one share operation and returns its outcome to the caller. onCreate reads the platform and
 * share type from the launching intent, gets a handler from ShareFactory and starts sharing at
 * once behind a loading dialog. The handler reports through the callback built here, and every
 * outcome goes through finishWithResult, which closes the dialog and finishes the activity.
 * Activity results are forwarded to the handler so flows it launches from here can complete.
 */
package com.baidu.game.publish.base.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.share.ShareFactory.SharePlatform;
import com.baidu.game.publish.base.share.ShareFactory.ShareType;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseActivity;
import com.baidu.game.publish.base.widget.ProgressDialog;

public class ShareActivity extends BaseActivity {
    SharePlatform sharePlatform;
    ShareType shareType;

    ShareHandler shareHandler;
    ProgressDialog progressDialog;

    @Override
    protected ViewControllerManager getViewControllerManager() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_paycenter_blank"), null));

        progressDialog = new ProgressDialog(this);

        // Both extras are cast from Serializable; a missing extra yields null for that field.
        sharePlatform = (SharePlatform) getIntent().getSerializableExtra("sharePlatform");
        shareType = (ShareType) getIntent().getSerializableExtra("shareType");

        shareHandler = ShareFactory.createShareHandler(this, sharePlatform, new ShareCallback() {
            @Override
            public void onSuccess() {
                finishWithResult(ResultCode.SHARE_SUCCESS, ResourceUtils.getString(ShareActivity.this, "bdp_share_success"));
            }

            @Override
            public void onCancel() {
                finishWithResult(ResultCode.SHARE_CANCEL, ResourceUtils.getString(ShareActivity.this, "bdp_share_failed"));
            }

            @Override
            public void onFailed(String msg) {
                // An empty or null message, as NoOpShare sends, picks the bdp_share_failed string;
                // any other message picks bdp_need_app_facebook, and the message text itself is
                // not returned.
                finishWithResult(ResultCode.SHARE_FAILED, TextUtils.isEmpty(msg) ?
                        ResourceUtils.getString(ShareActivity.this, "bdp_share_failed") :
                        ResourceUtils.getString(ShareActivity.this, "bdp_need_app_facebook"));
            }
        });

        startSharing();
    }


    private void startSharing() {
        progressDialog.showLoading(null);

        // Only an explicit Link type shares a link; Photo and a null type both share a photo.
        if (ShareType.Link == shareType) {
            shareHandler.shareLink();
        } else {
            shareHandler.sharePhoto();
        }
    }

    private void finishWithResult(int resultCode, String resultDesc) {

        progressDialog.dismiss();
        Intent data = new Intent();
        data.putExtra("intent_key_callback_result_code", resultCode);
        data.putExtra("intent_key_callback_result_desc", resultDesc);
        // The activity result is always RESULT_OK, so callers must read the code and description
        // extras to learn whether the share succeeded, was cancelled or failed.
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareHandler.handleActivityResult(requestCode, resultCode, data);
    }
}
