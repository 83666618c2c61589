/*
 * Shows the bind-phone screen and runs the two ways of binding it offers: a phone number, or a
 * third-party account. onCreateView inflates the layout, picks the account icon from the LoginUser
 * in the bundle, loads the area-code list and creates the ThirdPartyBindHandler. onInitView then fills
 * up to four third-party icons from the configured login list and wires the listeners, so it
 * depends on onCreateView having run first. A phone submit goes through BindPhoneSubmitListener
 * and BindPhoneSubmitCallback, which read and write the package-private phone fields here. An icon
 * tap selects a login client and starts the handler through onStep, and activity results are
 * routed back to that client by request code.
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
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.LoginChannel.LoginPlatform;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.ThirdPartyBindHandler;
import com.baidu.game.publish.base.account.m.GuestAccountController;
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

/**
 * 	绑定手机界面
 */

public class BindPhoneViewController extends GuestAccountController {

	/**
	 * One client per platform, created by initLoginClients only when that platform's icon is
	 * built; a platform that is not in the list, or whose configured id is empty, leaves its field
	 * null.
	 */
	private GoogleLogin googleLogin;
	private FaceBookLogin facebookLogin;
	private LineLogin lineLogin;
	private TwitterLogin twitterLogin;
	/**
	 * Set by the last icon tap and passed to bindRequester in onStep.
	 */
	private LoginChannel currentLogin;

	private LinearLayout thirdPartyLayout;
	private LinearLayout phoneLayout;
	private ImageView thirdPartyIcon;
	private Button nextButton;
	private ImageView closeButton;
	/**
	 * Set to this in onCreateView so initLoginClients and getThirdPartyIcon can reach the activity
	 * and context; it is null until the view is created.
	 */
	private BindPhoneViewController controller;
	private ImageView thirdPartyIconOne, thirdPartyIconTwo, thirdPartyIconThree, thirdPartyIconFour;
	/**
	 * True only for guest accounts, and cleared again when third-party binding is turned off;
	 * onInitView reads it to decide whether to build the icons.
	 */
	private boolean thirdPartyEnabled = false;
	private String googleClientId;
	private String lineChannelId;
	private ThirdPartyBindHandler bindRequester;
	private String twitterKey;
	private String twitterSecret;

	/**
	 * Written by BindPhoneSubmitListener on each submit and read by BindPhoneSubmitCallback to
	 * hand on to the verify screen.
	 */
	String phoneNum, phoneAreaCode;
	BdpLoginEditText phoneEdit;
	BdpLoginSpinner areaCodeSpinner;

	public BindPhoneViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
		Logger.logInfo("BindPhoneViewController init");
	}

	/**
	 *  按登录方式初始化对应的三方登录客户端
	 */
	private void initLoginClients(LoginPlatform platform){

		// Each platform block is independent, so one call creates at most one client; Google, Line
		// and Twitter log an error and create nothing when their configured values are empty.
		if (LoginPlatform.FACEBOOK == platform) {
			facebookLogin = new FaceBookLogin(controller.getActivity());
		}

		if (LoginPlatform.GOOGLE == platform) {
			googleClientId = SdkConstantSetting.getInstance().getGoogleClientId();
			if (TextUtils.isEmpty(googleClientId)) {
				Logger.logErrorTagged("BindPhoneViewController",
						"Google LoginClient init failed! Please check your option");
			} else {
				googleLogin = new GoogleLogin(controller, googleClientId);
			}
		}

		if (LoginPlatform.LINE == platform) {
			lineChannelId = SdkConstantSetting.getInstance().getLineChannelId();
			if (TextUtils.isEmpty(lineChannelId)) {
				Logger.logErrorTagged("BindPhoneViewController",
						"Line LoginClient init failed! Please check your option");
			} else {
				lineLogin = new LineLogin(controller, lineChannelId);
			}
		}

		if (LoginPlatform.TWITTER == platform) {
			twitterKey = SdkConstantSetting.getInstance().getTwitterAppKey();
			twitterSecret = SdkConstantSetting.getInstance().getTwitterAppSecret();
			// Key and secret must both be non-empty; if either is missing, twitterLogin stays
			// null.
			if (TextUtils.isEmpty(twitterKey) || TextUtils.isEmpty(twitterSecret)) {
				Logger.logErrorTagged("BindPhoneViewController",
						"Twitter LoginClient init failed! Please check your option");
			} else {
				twitterLogin = new TwitterLogin(controller.getActivity(), twitterKey, twitterSecret);
			}
		}
	}

	@Override
	protected View onCreateView(Activity activity) {
		// Must happen before onInitView, which reaches initLoginClients and getThirdPartyIcon
		// through this field.
		controller = this;
		View rootView = LayoutInflater
				.from(activity)
				.inflate(
						ResourceUtils.getLayoutId(getContext(), "bdp_vc_account_bind_phone"),
						null);

		Logger.logInfo("BindPhoneViewController onCreate");
		//手机区号
		areaCodeSpinner = (BdpLoginSpinner) rootView
				.findViewById(ResourceUtils.getViewId(getContext(), "bind_sp_area_code"));
		//第三方账号
		thirdPartyIcon = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getContext(),
				"iv_third_party"));
		phoneEdit = (BdpLoginEditText) rootView.findViewById(ResourceUtils.getViewId(getContext(),
				"bind_et_phone"));
		nextButton = (Button) rootView.findViewById(ResourceUtils.getViewId(getContext(),
				"btn_next"));
		closeButton = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getContext(),
				"btn_close"));
		thirdPartyIconOne = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity,
				"iv_third_party_one"));
		thirdPartyIconTwo = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity,
				"iv_third_party_two"));
		thirdPartyIconThree = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity,
				"iv_third_party_three"));
		thirdPartyIconFour = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity,
				"iv_third_party_four"));
		thirdPartyLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(activity,
				"ll_bind_third"));
		phoneLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(activity,
				"ll_bind_phone"));
		// The user comes from the bundle passed to this screen under "bundle_key_user".
		LoginUser user = getBundle().getParcelable("bundle_key_user");
		// These checks are not exclusive: a later match overrides the icon, and the guest branch
		// below replaces it with the guest icon.
		if (user.isGoogle()) {
			thirdPartyIcon.setImageDrawable(ResourceUtils.getDrawableById(activity,
					ResourceUtils.getDrawableId(activity, "bdp_ic_google")));
		}
		if (user.isFacebook()) {
			thirdPartyIcon.setImageDrawable(ResourceUtils.getDrawableById(activity,
					ResourceUtils.getDrawableId(activity, "bdp_ic_fb")));
		}
		if (user.isLine()) {
			thirdPartyIcon.setImageDrawable(ResourceUtils.getDrawableById(activity,
					ResourceUtils.getDrawableId(activity, "bdp_ic_line")));
		}
		// 只有游客账号有第三方登录
		if (user.isGuest()) {
			// The third-party row is made visible only here; onInitView can still hide it if the
			// SDK setting turns third-party binding off.
			thirdPartyEnabled = true;
			thirdPartyLayout.setVisibility(View.VISIBLE);
			thirdPartyIcon.setImageDrawable(ResourceUtils.getDrawableById(activity,
					ResourceUtils.getDrawableId(activity, "bdp_ic_guest")));
		} else {
			thirdPartyEnabled = false;
			thirdPartyLayout.setVisibility(View.GONE);
		}


		// If opening or parsing the asset throws, the error is printed and the spinner is still
		// initialized, with null for whatever was not parsed.
		ArrayList countries = null;
		Map phoneCountries = null;
		AssetManager assetManager = activity.getAssets();
		CountryLoader loader = new CountryLoader();
		try (InputStream countriesStream = assetManager.open("bdp_country.xml")) {
			countries = (ArrayList) loader.parseCountries(countriesStream);
			phoneCountries = loader.parseCountriesByCode(countriesStream);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		areaCodeSpinner.initCountries(countries, phoneCountries);
		// It is created here rather than in the constructor, so onThirdPartyClick and onStep
		// depend on the view having been created.
		bindRequester = new ThirdPartyBindHandler(this);


		return rootView;
	}


	@Override
	protected void onInitView(Activity activity, View contentView) {

		// An empty list only logs an error and builds no icons; the listeners are set either way.
		String loginTypes = SdkConstantSetting.getInstance().getLoginList();
		if (loginTypes == null || loginTypes.isEmpty()){
			Logger.logErrorTagged("BindPhoneViewController", "develop environment error: make sure that option is valid");
		}

			if (!TextUtils.isEmpty(loginTypes)) {
				if (thirdPartyEnabled) {
					// Example: the list "0,4,3" skips "0", puts Google in icon one and Facebook in
					// icon two, and does not touch icons three and four.
					String[] tempLoginList =  loginTypes.split(",");
					int i = 0;
					int j = 0;
					// j counts filled slots, so at most four entries get icons even when the list
					// is longer.
					while (i<tempLoginList.length && j < 4) {
						// The values "0", "1" and "2" get neither an icon nor a client.
						if(("0").equals(tempLoginList[i]) || ("1").equals(tempLoginList[i]) || "2".equals(tempLoginList[i])){
							i++;
							continue;
						}
						initLoginClients(parseLoginType( tempLoginList[i]));
						// The loop keeps j at four or below, so the pre-increment yields 1 to 4
						// and showThirdPartyIcon never reaches its null default.
						showThirdPartyIcon(++j).setImageDrawable(getThirdPartyIcon( tempLoginList[i]));
						// onThirdPartyClick reads this tag back; parseLoginType maps only "3", "4"
						// and "5" to distinct platforms and every other value to GOOGLE.
						showThirdPartyIcon(j).setTag(parseLoginType( tempLoginList[i]));
						i++;
					}
				}
			}
			//三方登录监听
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onThirdPartyClick(v);
				}
			};

			// Any editor action only hides the keyboard and consumes the event; submitting still
			// needs the next button.
			phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					getViewControllerManager().hideKeyboard();
					return true;
				}
			});

			// The listener validates the number and starts the request; its result comes back
			// through BindPhoneSubmitCallback.
			nextButton.setOnClickListener(new BindPhoneSubmitListener(this));

			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finishActivityFromController();
				}
			});

			thirdPartyIconOne.setOnClickListener(listener);
			thirdPartyIconTwo.setOnClickListener(listener);
			thirdPartyIconThree.setOnClickListener(listener);
			thirdPartyIconFour.setOnClickListener(listener);
			//如果不支持手机相关，直接隐藏
			if (!SdkConstantSetting.getInstance().isBindSupportPhone()) {
				this.phoneLayout.setVisibility(View.GONE);
			}
			//如果不支持第三方相关，直接隐藏
			if (!SdkConstantSetting.getInstance().isBindSupportThirdParty()) {
				// This runs after the icons are built, so it hides the row but keeps any clients
				// already created.
				this.thirdPartyEnabled = false;
				this.thirdPartyLayout.setVisibility(View.GONE);
			}
			super.onInitView(activity, contentView);
	}

	/**
	 * Handles a tap on any of the four icons, using the tag set in onInitView to pick the client
	 * and the name given to bindRequester.setLoginType, then starts at step 0.
	 */
	private void onThirdPartyClick(View v) {
		LoginPlatform platform = (LoginPlatform) v.getTag();
		String platformName = "";
		if(platform == LoginPlatform.FACEBOOK){
			currentLogin = facebookLogin;
			platformName = "facebook";
		}else if(platform == LoginPlatform.GOOGLE){
			currentLogin = googleLogin;
			platformName = "google";
		}else if(platform == LoginPlatform.LINE){
			currentLogin = lineLogin;
			platformName = "line";
		}else if(platform == LoginPlatform.TWITTER){
			currentLogin = twitterLogin;
			platformName = "twitter";
		}
		bindRequester.setLoginType(platformName);
		onStep(0);
	}

	@Override
	public void onStep(int step) {
		// The result callback opens BindThirdSuccessViewController in place of this screen,
		// without adding this screen to the back stack.
		bindRequester.startLogin(currentLogin,step,  (code, message, result) -> {

			// 绑定成功的界面
			BindThirdSuccessViewController controller = new BindThirdSuccessViewController(
					getViewControllerManager());
			showNextWithoutStackFromController(controller, null);
		});
	}

	/**
	 * Maps a one-based slot number to its icon view and makes that view visible; numbers outside 1
	 * to 4 return null and change nothing.
	 */
	private ImageView showThirdPartyIcon(int num) {
		ImageView iconView;
		switch (num) {
			case 1 :
				iconView = thirdPartyIconOne;
				iconView.setVisibility(View.VISIBLE);
				break;
			case 2 :
				iconView = thirdPartyIconTwo;
				thirdPartyIconTwo.setVisibility(View.VISIBLE);
				break;
			case 3 :
				iconView = thirdPartyIconThree;
				thirdPartyIconThree.setVisibility(View.VISIBLE);
				break;
			case 4 :
				iconView = thirdPartyIconFour;
				thirdPartyIconFour.setVisibility(View.VISIBLE);
				break;
			default :
				iconView = null;
				break;
		}
		return iconView;
	}

	/**
	 * Chooses the drawable for a login-type string; unknown values, and a null string (whose
	 * switch throws and is caught), fall back to the Google icon.
	 */
	private Drawable getThirdPartyIcon(String loginType) {
		Context context = controller.getContext();
		try{
			switch (loginType) {
				case "4" :
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_google"));
				case "3" :
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_fb"));
				case "5" :
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_line"));
				case "8" :
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_weixin"));
				case "9":
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_qq"));
				case "10" :
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_weibo"));
				case "7" :
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_twitter"));
				case "6":
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_apple"));
				default :
					return ResourceUtils.getDrawableById(context,
							ResourceUtils.getDrawableId(context, "bdp_ic_google"));
			}
		}catch (Exception e){
			return ResourceUtils.getDrawableById(context,
					ResourceUtils.getDrawableId(context, "bdp_ic_google"));
		}

	}

	/**
	 * Only "3", "4", "5" and "7" map to distinct platforms; every other value, and a null string
	 * through the catch, gives GOOGLE.
	 */
	private LoginPlatform parseLoginType(String loginType){
		try {
			switch (loginType) {
				case "4":
					return LoginPlatform.GOOGLE;
				case "3":
					return LoginPlatform.FACEBOOK;
				case "5":
					return LoginPlatform.LINE;
				case "7":
					return LoginPlatform.TWITTER;
				default:
					return LoginPlatform.GOOGLE;
			}
		}catch (Exception e){
			return LoginPlatform.GOOGLE;
		}

	}


	/**
	 * Routes an activity result to the client that started it, matched by request code; a code
	 * that matches none shows a login-failed toast and reports the cancel code -40 with the localized login
	 * label as the message.
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class receives every result first, before the routing below.
		super.onActivityResult(resultCode, data);
		if (requestCode == 1337) {
			googleLogin.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == FaceBookLogin.facebookRequestCode) {
			facebookLogin.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1339) {
			lineLogin.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
			twitterLogin.handleActivityResult(requestCode, resultCode, data);
		} else {
			// 登录失败
			ToastUtil.showToast(getContext(),
					ResourceUtils.getStringId(getContext(), "bdp_passport_login_failed"));
			String message = getContext().getString(
					ResourceUtils.getStringId(getContext(), "bdp_passport_login"));
			setFinishActivityCallbackResult(ResultCode.BIND_CANCEL, message, null);
		}

	}
}
