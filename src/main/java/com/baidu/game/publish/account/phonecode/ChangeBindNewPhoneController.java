/*
 * Builds the screen that lets a signed-in user rebind the account to a new phone number or to a
 * third-party login. onCreateView inflates the layout, shows the current user's platform icon and
 * display name, hides the phone or third-party sections according to SdkConstantSetting, and fills
 * the area-code spinner from the bdp_country.xml asset. onInitView then reads the comma-separated
 * login list, creates a client and shows an icon for up to four third-party types, and wires the
 * buttons. Tapping an icon stores the matching client in currentLogin and calls onStep(0), which
 * hands it to ThirdPartyChangeBindHandler; results from sign-in activities come back through
 * handleActivityResult to the same client. The next button delegates to SendCodeClickListener,
 * which reads and writes the package-level spinner, input and phone fields.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.account.FaceBookLogin;
import com.baidu.game.publish.account.GoogleLogin;
import com.baidu.game.publish.account.LineLogin;
import com.baidu.game.publish.account.TwitterLogin;
import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.LoginChannel.LoginPlatform;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.login.ThirdPartyChangeBindHandler;
import com.baidu.game.publish.base.account.m.ThirdPartyController;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.locale.CountryLoader;
import com.baidu.game.publish.widget.BdpLoginEditText;
import com.baidu.game.publish.widget.BdpLoginSpinner;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class ChangeBindNewPhoneController extends ThirdPartyController {
    /**
     * Set to this at the start of onCreateView; getThirdPartyIcon and initLoginClient reach the
     * context and activity through it, so they depend on onCreateView having run first.
     */
    private ChangeBindNewPhoneController viewController;
    BdpLoginSpinner areaCodeSpinner;
    BdpLoginEditText phoneInput;
    private Button nextButton;
    private ImageView closeButton;
    String phoneNumber;
    String phoneAreaCode;
    private ImageView iv_third_party_one;
    private ImageView iv_third_party_two;
    private ImageView iv_third_party_three;
    private ImageView iv_third_party_four;
    /**
     * Cleared in onCreateView when third-party binding is turned off in SdkConstantSetting;
     * onInitView checks it and then creates no clients or icons.
     */
    private boolean thirdPartyEnabled = true;
    private TextView tv_display_name_old;
    /**
     * Set by onThirdPartyClick to the client field of the tapped platform and passed to startLogin
     * in onStep; it stays null until an icon is tapped.
     */
    private LoginChannel currentLogin;
    private ImageView iv_third_party;
    private FaceBookLogin facebookLogin;
    private GoogleLogin googleLogin;
    private LineLogin lineLogin;
    private LinearLayout ll_bind_third;

    public ChangeBindNewPhoneController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
        Logger.logInfo("ChangeBindSendNewNumCodeViewController init");
    }

    private String googleClientId;
    private String twitterKey;
    private String twitterSecret;
    private String lineChannelId;
    private TwitterLogin twitterLogin;
    /**
     * Created at the end of onCreateView; onThirdPartyClick and onStep both call into it.
     */
    private ThirdPartyChangeBindHandler loginRequester;

    private LinearLayout ll_bind_phone;

    /**
     * Maps a login-type code from the login list to a platform: "3" gives FACEBOOK, "5" LINE, "7"
     * TWITTER, and every other code, "4" included, gives GOOGLE. A null code makes the string
     * switch throw a NullPointerException, which is caught and also gives GOOGLE.
     */
    private LoginPlatform parseLoginType(String loginType) {
        try {
            switch (loginType) {
                case "3":
                    return LoginPlatform.FACEBOOK;
                case "5":
                    return LoginPlatform.LINE;
                case "7":
                    return LoginPlatform.TWITTER;
                case "4":
                    return LoginPlatform.GOOGLE;
                default:
                    return LoginPlatform.GOOGLE;
            }
        } catch (Exception ex) {
            return LoginPlatform.GOOGLE;
        }
    }

    /**
     * Picks the icon for a login-type code and covers more codes than parseLoginType, so for
     * example "8" gets the weixin icon. Unknown codes, and null through the caught exception, fall
     * back to the Google icon.
     */
    private Drawable getThirdPartyIcon(String loginType) {
        Context context = viewController.getContext();
        try {
            switch (loginType) {
                case "3":
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_fb"));
                case "5":
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_line"));
                case "6":
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_apple"));
                case "7":
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_twitter"));
                case "9":
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_qq"));
                case "8":
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_weixin"));
                case "10":
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_weibo"));
                default:
                    return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_google"));
            }
        } catch (Exception ex) {
            return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_google"));
        }
    }

    /**
     * Makes slot 1 to 4 visible and returns its ImageView; any other number returns null, so
     * callers must keep the slot number in that range.
     */
    private ImageView showThirdPartyIcon(int i) {
        switch (i) {
            case 1:
                iv_third_party_one.setVisibility(View.VISIBLE);
                return iv_third_party_one;
            case 2:
                iv_third_party_two.setVisibility(View.VISIBLE);
                return iv_third_party_two;
            case 3:
                iv_third_party_three.setVisibility(View.VISIBLE);
                return iv_third_party_three;
            case 4:
                iv_third_party_four.setVisibility(View.VISIBLE);
                return iv_third_party_four;
        }
        return null;
    }

    /**
     * The view's tag is the LoginPlatform that onInitView stored on the slot; the channel name is
     * handed to the requester before onStep(0) starts the login.
     */
    private void onThirdPartyClick(View view) {
        LoginChannel.LoginPlatform platform = (LoginChannel.LoginPlatform) view.getTag();
        String loginType = "";
        if (platform == LoginPlatform.FACEBOOK) {
            currentLogin = facebookLogin;
            loginType = "facebook";
        } else if (platform == LoginPlatform.GOOGLE) {
            currentLogin = googleLogin;
            loginType = "google";
        } else if (platform == LoginPlatform.LINE) {
            currentLogin = lineLogin;
            loginType = "line";
        } else if (platform == LoginPlatform.TWITTER) {
            currentLogin = twitterLogin;
            loginType = "twitter";
        }
        loginRequester.setLoginType(loginType);
        onStep(0);
    }


    @Override
    protected View onCreateView(Activity activity) {
        // Must be assigned before anything reads viewController, which getThirdPartyIcon and
        // initLoginClient do.
        viewController = this;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                ResourceUtils
                        .getLayoutId(this.getContext(), "bdp_view_controller_account_change_bind_phone_new_no"), null);
        Logger.logInfo("BindPhoneViewController onCreate");

        areaCodeSpinner = (BdpLoginSpinner) view.findViewById(ResourceUtils.getId(this.getContext(), "bind_sp_area_code"));

        iv_third_party = (ImageView) view.findViewById(ResourceUtils.getId(this.getContext(), "iv_third_party"));
        tv_display_name_old = (TextView) view.findViewById(ResourceUtils.getId(this.getContext(), "tv_display_name_old"));
        phoneInput = (BdpLoginEditText) view.findViewById(ResourceUtils.getId(this.getContext(), "bind_et_phone"));

        nextButton = (Button) view.findViewById(ResourceUtils.getId(this.getContext(), "btn_next"));
        closeButton = (ImageView) view.findViewById(ResourceUtils.getId(this.getContext(), "btn_close"));

        iv_third_party_one = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_one"));
        iv_third_party_two = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_two"));
        iv_third_party_three = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_three"));
        iv_third_party_four = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_four"));

        ll_bind_third = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "ll_bind_third"));
        ll_bind_phone = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "ll_bind_phone"));
        // The platform checks run in the order google, facebook, line, twitter, so if several
        // flags are true the last matching icon is the one shown.
        LoginUser loginUser = LoginService.getInstance().getLoginUser();
        if (loginUser.isGoogle()) {
            iv_third_party.setImageDrawable(ResourceUtils.getDrawableById(activity, ResourceUtils.getDrawableId(activity, "bdp_ic_google")));
        }
        if (loginUser.isFacebook()) {
            iv_third_party.setImageDrawable(ResourceUtils.getDrawableById(activity, ResourceUtils.getDrawableId(activity, "bdp_ic_fb")));
        }
        if (loginUser.isLine()) {
            iv_third_party.setImageDrawable(ResourceUtils.getDrawableById(activity, ResourceUtils.getDrawableId(activity, "bdp_ic_line")));
        }
        if (loginUser.isTwitter()) {
            iv_third_party.setImageDrawable(ResourceUtils.getDrawableById(activity, ResourceUtils.getDrawableId(activity, "bdp_ic_twitter")));
        }
        if (!TextUtils.isEmpty(loginUser.getDisplayName())) {
            tv_display_name_old.setText(loginUser.getDisplayName());
        }
        // Each section is hidden on its own, so both the phone and the third-party parts can be
        // hidden at once.
        if (!SdkConstantSetting.getInstance().isBindSupportPhone()) {
            ll_bind_phone.setVisibility(View.GONE);
        }
        if (!SdkConstantSetting.getInstance().isBindSupportThirdParty()) {
            thirdPartyEnabled = false;
            ll_bind_third.setVisibility(View.GONE);
        }

        // If opening or parsing the asset throws, the error is only printed and both values stay
        // null, and they are still passed to initCountries.
        ArrayList countries = null;
        Map countriesByCode = null;
        AssetManager assetManager = activity.getAssets();

        CountryLoader countryLoader = new CountryLoader();
        try (InputStream inputStream = assetManager.open("bdp_country.xml")) {
            countries = (ArrayList) countryLoader.parseCountries(inputStream);
            countriesByCode = countryLoader.parseCountriesByCode(inputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        areaCodeSpinner.initCountries(countries, countriesByCode);
        // Created last, after all views are bound; onThirdPartyClick and onStep rely on it.
        loginRequester = new ThirdPartyChangeBindHandler(this);
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        // The login list is a comma-separated string of login-type codes such as "0,3,4"; an empty
        // or null value logs an error and builds no icons, and the listeners are set either way.
        String loginList = SdkConstantSetting.getInstance().getLoginList();
        if (loginList == null || loginList.length() == 0) {
            Logger.logErrorTagged("BindPhoneViewController", "develop environment error: " +
                    "make sure that option is valid");
        }
        if (!TextUtils.isEmpty(loginList) && thirdPartyEnabled) {
            String[] loginTypes = loginList.split(",");
            int index = 0;
            // Codes "0", "1" and "2" take no slot; each other code fills the next slot, and index
            // < 4 caps it at four. Example "0,3,4,8": "0" is skipped, "3" fills slot 1 with the
            // Facebook icon, "4" fills slot 2 with Google, and "8" fills slot 3 with the weixin
            // icon tagged GOOGLE.
            for (String loginType : loginTypes) {
                if (index < 4) {
                    if (!"0".equals(loginType) && !"1".equals(loginType) && !"2".equals(loginType)) {
                        // The platform comes from parseLoginType, so every code it maps to GOOGLE
                        // calls initLoginClient for Google again and rebuilds googleLogin.
                        initLoginClient(parseLoginType(loginType));
                        ImageView iconView = showThirdPartyIcon(++index);
                        iconView.setImageDrawable(getThirdPartyIcon(loginType));
                        // The tag set here is what onThirdPartyClick reads to choose the client.
                        iconView.setTag(parseLoginType(loginType));
                    }
                }
            }
        }

        // One listener is shared by all four slots; the slot's tag tells onThirdPartyClick which
        // one was tapped.
        final View.OnClickListener thirdPartyClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onThirdPartyClick(view);
            }
        };

        // The editor action only hides the keyboard and consumes the event; it does not send the
        // number.
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideKeyboard();
                return true;
            }
        });
        nextButton.setOnClickListener(new SendCodeClickListener(this));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
        iv_third_party_one.setOnClickListener(thirdPartyClick);
        iv_third_party_two.setOnClickListener(thirdPartyClick);
        iv_third_party_three.setOnClickListener(thirdPartyClick);
        iv_third_party_four.setOnClickListener(thirdPartyClick);

        // The base class runs after this controller's own listeners are set.
        super.onInitView(activity, rootView);
    }

    @Override
    public void onStep(int step) {
        // When startLogin calls back, this screen is replaced by BindThirdSuccessViewController
        // without a back-stack entry; the lambda does not read resultCode, errorMsg or userData.
        loginRequester.startLogin(currentLogin, step, (resultCode, errorMsg, userData) ->
                showNextWithoutStackFromController(new BindThirdSuccessViewController(
                        getViewControllerManager()), null));
    }

    /**
     * Builds the client for one platform from credentials in SdkConstantSetting. When a required
     * value is empty, an error is logged and that client field keeps its old value; Twitter needs
     * both the key and the secret.
     */
    private void initLoginClient(LoginPlatform platform) {
        if (LoginPlatform.FACEBOOK == platform) {
            facebookLogin = new FaceBookLogin(viewController.getActivity());
        }
        if (LoginPlatform.GOOGLE == platform) {
            googleClientId = SdkConstantSetting.getInstance().getGoogleClientId();
            if (TextUtils.isEmpty(googleClientId)) {
                Logger.logErrorTagged("BindPhoneViewController", "Google LoginClient init failed! " +
                        "Please check your option");
            } else {
                googleLogin = new GoogleLogin(viewController, googleClientId);
            }
        }
        if (LoginPlatform.LINE == platform) {
            lineChannelId = SdkConstantSetting.getInstance().getLineChannelId();
            if (TextUtils.isEmpty(lineChannelId)) {
                Logger.logErrorTagged("BindPhoneViewController", "Line LoginClient init failed!" +
                        " Please check your option");
            } else {
                lineLogin = new LineLogin(viewController, lineChannelId);
            }
        }
        if (LoginPlatform.TWITTER == platform) {
            twitterKey = SdkConstantSetting.getInstance().getTwitterAppKey();
            twitterSecret = SdkConstantSetting.getInstance().getTwitterAppSecret();
            if (TextUtils.isEmpty(twitterKey) || TextUtils.isEmpty(twitterSecret)) {
                Logger.logErrorTagged("BindPhoneViewController", "Twitter LoginClient init failed!" +
                        " Please check your option");
            } else {
                twitterLogin = new TwitterLogin(viewController.getActivity(), twitterKey, twitterSecret);
            }
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class gets the result before it is routed to a login client.
        super.onActivityResult(resultCode, data);
        // Each request code routes the result to the client that started that sign-in;
        // FaceBookLogin supplies its own code constant.
        if (requestCode == 1337) {
            googleLogin.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == FaceBookLogin.facebookRequestCode) {
            facebookLogin.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1339) {
            lineLogin.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            twitterLogin.handleActivityResult(requestCode, resultCode, data);
        } else {
            // Any request code that matches none of the four shows a login-failed toast and
            // finishes with the cancel code -40, using the login screen's name as the label.
            ToastUtil.showToast(this.getContext(), ResourceUtils.getStringId(this.getContext(), "bdp_passport_login_failed"));
            //如果是别的方式的登录，取消登录
            String message = this.getContext().getString(ResourceUtils.getStringId(this.getContext(), "bdp_passport_login"));
            setFinishActivityCallbackResult(ResultCode.BIND_CANCEL, message, null);
        }
    }
}
