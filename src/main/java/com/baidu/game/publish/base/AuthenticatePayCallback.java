/*
 * Decides whether a payment may go ahead, from the authentication that runs before it. Code 0
 * starts the real payment, and PayResultCallback reports its result. Code 2 opens a blocking
 * dialog whose buttons end the activity with an under-age message. Every other code ends with
 * -3002, using the given text or a localized default.
 */
package com.baidu.game.publish.base;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

class AuthenticatePayCallback implements ResultCallback<Void> {

    final PayOrderInfo payOrderInfo;
    final String debugUrl;
    final ConcertActivity concertActivity;

    @Override
    public void onCallback(int resultCode, String resultDesc, Void data) {
        Logger.info("BDGameSDKLog", "ConcertActivity authenticatePrivate callback" + resultCode + resultDesc);

        if (resultCode == 0) {
            // debugUrl and payOrderInfo come unchanged from the intent that ConcertActivity read
            // in pay().
            PlatformSdkHolder.getInstance().payPrivate(concertActivity, payOrderInfo, debugUrl, new PayResultCallback(this));
        } else if (resultCode == 2) {
            final Dialog dialog = new Dialog(concertActivity, ResourceUtils.getStyleId(
					concertActivity, "bdp_dialog_style"));
            // Touches outside the dialog are ignored, so the user is steered to the close or OK
            // button, which finish the activity.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(ResourceUtils.getLayoutId(concertActivity,
                    "bdp_dialog_notallow_pay"));
            // The description carries "title#content"
            String[] texts = resultDesc.split("#");
            // Only an exact two-part split fills the views: "A#B" sets title A and content B,
            // while "A" or "A#B#C" leaves the layout's own texts.
            if ((texts != null) && (texts.length == 2)) {
                ((TextView) dialog.findViewById(ResourceUtils.getId(concertActivity,
                        "title"))).setText(texts[0]);
                ((TextView) dialog.findViewById(ResourceUtils.getId(concertActivity,
                        "content"))).setText(texts[1]);
            }
            ImageView closeImageView = (ImageView) dialog.findViewById(ResourceUtils.getId(
					concertActivity, "bd_close"));
            View ok = dialog.findViewById(ResourceUtils.getId(concertActivity,
                    "bd_ok"));
            // Both buttons get separate listener instances with identical behaviour, each
            // dismissing this dialog before finishing.
            closeImageView.setOnClickListener(new UnderAgeDialogClickListener(this,dialog));
            ok.setOnClickListener(new UnderAgeDialogClickListener(this,dialog));
            dialog.show();
        } else if (!TextUtils.isEmpty(resultDesc)) {
            // The same -3002 code is used here and in the next branch; only the text differs.
            concertActivity.finishWithResult(-3002, resultDesc, null);
        } else {
            concertActivity.finishWithResult(-3002,
                    ResourceUtils.getString(concertActivity, "bdp_account_authenticate_failed"), null);
        }
    }

    AuthenticatePayCallback(ConcertActivity concertActivity, PayOrderInfo payOrderInfo, String debugUrl) {
        this.concertActivity = concertActivity;
        this.payOrderInfo = payOrderInfo;
        this.debugUrl = debugUrl;
    }
}
