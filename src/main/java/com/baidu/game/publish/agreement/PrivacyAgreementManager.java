/*
 * Decides whether the user still has to accept the privacy terms and, if so, shows a modal dialog
 * whose text holds two tappable links that open the user agreement and privacy policy pages in a
 * second, web-page dialog. checkPrivacyAgreement is the entry point: it either answers the caller
 * at once with AGREE, or builds a manager, renders the agreement text and wires the agree and
 * disagree buttons to an AgreementCallback. That callback turns the internal codes 1001 and -1001
 * into ResultCode values for the caller's IResponse. The manager holds at most one privacy dialog
 * and one web dialog in fields and reuses them while they are set. The web dialog's close button
 * and the host activity's destroy event clear them, and either button stores the agreed flag
 * through AppInfo.
 */
package com.baidu.game.publish.agreement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.DialogUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ScreenUtils;
import com.baidu.game.publish.agreement.dialog.PrivacyAgreementDialog;
import com.baidu.game.publish.agreement.dialog.WebAgreementDialog;
import com.baidu.game.publish.locale.LocaleChecker;

public class PrivacyAgreementManager {

    /**
     * Used for resources, dialog construction and the window service; when it is an Activity, the
     * back key in either dialog finishes it.
     */
    private Context context;
    /**
     * Created by the first showPrivacyDialog call and reused afterwards; reset to null when the
     * host activity is destroyed.
     */
    private PrivacyAgreementDialog privacyDialog;
    /**
     * Nulled by the web dialog's close button and on activity destroy, so the next link tap after
     * that builds a new dialog for the tapped URL.
     */
    private WebAgreementDialog webDialog;


    /**
     * Only the destroy hook does work: it dismisses any dialog still held and drops the reference,
     * so the manager keeps no dialog tied to a destroyed activity.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (privacyDialog != null) {
                privacyDialog.dismiss();
                privacyDialog = null;
            }

            if (webDialog != null) {
                webDialog.dismiss();
                webDialog = null;
            }
        }
    };

    /**
     * Activity.registerActivityLifecycleCallbacks exists from API 29 and limits the callbacks to
     * that one activity; for a non-Activity context or an older platform nothing is registered,
     * and the dialogs are not cleared on destroy.
     */
    public PrivacyAgreementManager(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((Activity) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * A null response is allowed on both paths. Example: while isPrivacyAgreed is false the dialog
     * is shown and the caller hears back only after a button tap; once it reads true, the caller
     * gets AGREE at once, with the localized agree string.
     */
    public static void checkPrivacyAgreement(Context context, IResponse<Void> response) {
        if(!AppInfo.isPrivacyAgreed(context)) { //同意过了吗
            // A new manager for each check, so its dialog fields start empty.
            PrivacyAgreementManager privacyAgreementManager = new PrivacyAgreementManager(context);
            privacyAgreementManager.showPrivacyDialog(AgreementCallback.create(context, response));
        }else{
            if(response != null) {
                response.onResponse(ResultCode.AGREE, context.getApplicationContext().getString(ResourceUtils.getStringId(context, "bdp_agree")), null);
            }
        }
    }


    /**
     * Builds the dialog body: the formatted agreement sentence with both link labels inserted,
     * then the warning, the alert and the joined permission texts, separated by line breaks. Spans
     * are placed afterwards by searching the finished text, so each label must appear in it word
     * for word; indexOf takes the first match, so a label that also occurs earlier gets its
     * styling at that earlier spot.
     */
    private SpannableStringBuilder createAgreementText() {
        String userAgreement = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_user_agreement"));
        String privacyPolicy = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_privacy_policy"));
        // The format string receives the two labels as arguments, which is why the same label
        // strings are searched for later to place the link spans.
        String text = context.getString(ResourceUtils.getStringId(context, "bdp_privacy_agreement"), userAgreement, privacyPolicy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        String storePermissions = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_store_permissions"));
        String phonePermissions = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_phone_permissions"));
        String phoneContactPermissions = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_phone_contact_permissions"));
        String phoneAddressPermissions = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_phone_address_permissions"));
        String deviceInfo = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_device_info"));
        // Joined without separators; the bold span below covers exactly this combined length,
        // starting where storePermissions first appears.
        SpannableStringBuilder permission = new SpannableStringBuilder(storePermissions + phonePermissions + phoneContactPermissions + phoneAddressPermissions + deviceInfo);

        String privacyWarn = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_privacy_warn"));
        String privacyAlert = context.getResources().getString(ResourceUtils.getStringId(context, "bdp_privacy_alert"));
        // The span offsets below are computed on the text after these appends, in this order:
        // warning, CRLF, alert, LF, permissions.
        ssb.append(new SpannableStringBuilder(privacyWarn));
        ssb.append("\r\n");
        ssb.append(new SpannableStringBuilder(privacyAlert));
        ssb.append("\n");
        ssb.append(permission);


        String userUrl, privacyUrl;
        // Picks the page pair for the device locale: simplified Chinese, traditional Chinese, US
        // English and Thai each have their own pages, and any other locale falls back to the same
        // pages as US English.
        if (LocaleChecker.isSimplifiedChinese(context)) {
            userUrl = "http://www.publisher.example/userpolicycn";
            privacyUrl = "http://www.publisher.example/privacypolicycn";
        } else if (LocaleChecker.isTraditionalChinese(context)) {
            userUrl = "https://game-site.example/pre-order/terms.html";
            privacyUrl = "https://game-site.example/pre-order/privacy.html";
        } else if (LocaleChecker.isEnglishUS(context)) {
            userUrl = "http://www.publisher.example/agreementen";
            privacyUrl = "http://www.publisher.example/privacyen";
        } else if (LocaleChecker.isThai(context)) {
            userUrl = "http://www.publisher.example/privacyth";
            privacyUrl = "http://www.publisher.example/privacypolicyth";
        } else {
            userUrl = "http://www.publisher.example/agreementen";
            privacyUrl = "http://www.publisher.example/privacyen";
        }

        // Each span captures its chosen URL and opens it in the web dialog, titled with the
        // matching label.
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWebDialog(userUrl, context.getResources().getString(ResourceUtils.getStringId(context, "bdp_user_agreement")));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWebDialog(privacyUrl, context.getResources().getString(ResourceUtils.getStringId(context, "bdp_privacy_policy")));
            }
        };

        // Example: if the formatted sentence is "Read A and B" and userAgreement is "A",
        // startIndexUser is 5, so both the blue colour span and the click span cover [5, 6).
        int startIndexUser = String.valueOf(ssb).indexOf(userAgreement);
        ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(context, "bdp_color_blue_light")), startIndexUser, (startIndexUser + userAgreement.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(userSpan, startIndexUser, (startIndexUser + userAgreement.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startIndexPri = String.valueOf(ssb).indexOf(privacyPolicy);
        ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(context, "bdp_color_blue_light")), startIndexPri, (startIndexPri + privacyPolicy.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, startIndexPri, (startIndexPri + privacyPolicy.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Black plus bold sets the warning apart from the default text colour.
        int startIndexWarn = String.valueOf(ssb).indexOf(privacyWarn);
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), startIndexWarn, (startIndexWarn + privacyWarn.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndexWarn, (startIndexWarn + privacyWarn.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Starting at the first permission string and running for permission.length() makes all
        // five appended descriptions one bold black block.
        int startIndexpermission = String.valueOf(ssb).indexOf(storePermissions);
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), startIndexpermission, (startIndexpermission + permission.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndexpermission, (startIndexpermission + permission.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;

    }

    /**
     * A new builder is made on each call but used only when no web dialog is held; a held dialog
     * is shown again with the URL and title it was created with. The close listener nulls the
     * field, so the next link opens a new dialog for its own URL.
     */
    private void showWebDialog(String url, String title) {
        WebAgreementDialog.WebAgreementDialogBuilder webAgreementDialogBuilder = new WebAgreementDialog.WebAgreementDialogBuilder(context);
        webAgreementDialogBuilder.setUrl(url);
        webAgreementDialogBuilder.setTitle(title);
        webAgreementDialogBuilder.setCloseListener((dialog, which) -> {
            dialog.dismiss();
            webDialog = null;
        });

        if (webDialog == null) {
            // Portrait dimensions are the default, and both are replaced when ScreenUtils reports
            // landscape; each passes through ScreenUtils.convertSize before DialogUtils sizes the
            // dialog.
            float dialogWidth = context.getResources().getDimension(ResourceUtils.getDimenId(context, "bdp_dialog_portrait_width"));
            float dialogHeight = context.getResources().getDimension(ResourceUtils.getDimenId(context, "bdp_dialog_portrait_height"));

            if (ScreenUtils.isLandscape(context)) {
                dialogWidth = context.getResources().getDimension(ResourceUtils.getDimenId(context, "bdp_dialog_landscape_width"));
                dialogHeight = context.getResources().getDimension(ResourceUtils.getDimenId(context, "bdp_dialog_landscape_height"));
            }
            webDialog = webAgreementDialogBuilder.create();
            DialogUtils.setDialogSize(context, webDialog, ScreenUtils.convertSize(context, (int) dialogWidth), ScreenUtils.convertSize(context, (int) dialogHeight));
        }
        // The isShowing check stops a repeated tap from calling show on a dialog that is already
        // on screen.
        if (webDialog != null && !webDialog.isShowing()) {
            webDialog.show();
        }
    }


    /**
     * resultCallback must be non-null, since both button handlers call it. The text and the
     * builder are rebuilt on every call, but only a call with no held dialog creates one; later
     * calls just show the held dialog if it is hidden.
     */
    public void showPrivacyDialog(ResultCallback<Void> resultCallback) {
        PrivacyAgreementDialog.PrivacyAgreementDialogBuilder dialogBuilder = new PrivacyAgreementDialog.PrivacyAgreementDialogBuilder(this.context);

        dialogBuilder.setContent(createAgreementText());
        // Agree reports 1001, then stores the flag as true, then dismisses; disagree does the same
        // with -1001 and false. AgreementCallback maps exactly these two codes.
        dialogBuilder.setPositiveButton(ResourceUtils.getStringId(context, "bdp_agree"), (dialog, which) -> {
            resultCallback.onCallback(1001, context.getApplicationContext().getString(ResourceUtils.getStringId(context, "bdp_agree")), null);
            AppInfo.setPrivacyAgreed(context, true);
            dialog.dismiss();
        });
        dialogBuilder.setNegativeButton(ResourceUtils.getStringId(context, "bdp_disagree"), (dialog, which) -> {
            resultCallback.onCallback(-1001, context.getApplicationContext().getString(ResourceUtils.getStringId(context, "bdp_disagree")), null);
            AppInfo.setPrivacyAgreed(context, false);
            dialog.dismiss();
        });

        if (privacyDialog == null) {
            // 设置dialog的长和宽
            float dialogWidth = context.getResources().getDimension(
                    ResourceUtils.getDimenId(context, "bdp_dialog_portrait_width"));
            float dialogHeight = context.getResources().getDimension(
                    ResourceUtils.getDimenId(context, "bdp_dialog_portrait_height"));

            if (ScreenUtils.isLandscape(context)) {
                dialogWidth = context.getResources().getDimension(
                        ResourceUtils.getDimenId(context, "bdp_dialog_landscape_width"));
                dialogHeight = context.getResources().getDimension(
                        ResourceUtils.getDimenId(context, "bdp_dialog_landscape_height"));
            }

            // The window width is a fraction of the display width, 60% in landscape and 80% in
            // portrait: a 2400 px landscape display gives 1440 px and a 1080 px portrait one gives
            // 864 px. The height wraps the content.
            privacyDialog = dialogBuilder.create();
            WindowManager.LayoutParams layoutParams = privacyDialog.getWindow().getAttributes();
            WindowManager wm = (WindowManager) this.context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            if (ScreenUtils.isLandscape(context)) {
                layoutParams.width = (int) (metrics.widthPixels * 0.6f);
            } else {
                layoutParams.width = (int) (metrics.widthPixels * 0.8f);
            }
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            privacyDialog.getWindow().setAttributes(layoutParams);
        }

        if (privacyDialog != null && !privacyDialog.isShowing()) {
            privacyDialog.show();
        }
    }

    /**
     * Adapts the integer codes from the dialog buttons to the ResultCode values of the caller's
     * IResponse and tolerates a null response.
     */
    private static class AgreementCallback implements ResultCallback<Void> {
        private IResponse<Void> response;

        private AgreementCallback(Context context, IResponse<Void> response) {
            this.response = response;
        }

        public static AgreementCallback create(Context context, IResponse<Void> response) {
            return new AgreementCallback(context, response);
        }

        private void onAgree(String msg) {
            if (this.response != null) {
                this.response.onResponse(ResultCode.AGREE, msg, null);
            }
        }


        private void onDisagree(String msg) {
            if (this.response != null) {
                this.response.onResponse(ResultCode.DISAGREE, msg, null);
            }
        }

        @Override
        public void onCallback(int code, String msg, Void data) {
            // Only 1001 and -1001 are mapped; any other code is ignored and the caller is told
            // nothing.
            if (code == 1001) {
                onAgree(msg);
            } else if (code == -1001) {
                onDisagree(msg);
            }
        }
    }

}
