/*
 * Builds and drives the login-choice screen, which offers phone-number, guest and up to four
 * third-party logins. onCreateView inflates the layout, binds the widgets, loads the country list
 * into the area-code spinner and creates the ThirdPartyLoginHandler. onInitView then reads the
 * comma-separated login list from SdkConstantSetting, creates a client and shows an icon for each
 * third-party entry, attaches the click handlers and hides any section the settings turn off. A
 * third-party click sets mLoginClient and hands it to mLoginHelper, and each client's activity
 * result comes back through handleActivityResult by request code. Phone and guest flows finish the
 * screen or open PhoneVerifyController through asynchronous AccountTasks callbacks.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.account.FaceBookLogin;
import com.baidu.game.publish.account.GoogleLogin;
import com.baidu.game.publish.account.LineLogin;
import com.baidu.game.publish.account.TwitterLogin;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.AccountLogin;
import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.m.LoginSelectController;
import com.baidu.game.publish.base.account.login.ThirdPartyLoginHandler;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PhoneNumberUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.locale.CountryLoader;
import com.baidu.game.publish.widget.BdpLoginSpinner;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class LoginSelectViewController extends LoginSelectController {

	private EditText phoneInput;
	private BdpLoginSpinner areaCodeSpinner;
	private TextView guestLoginText;
	private LinearLayout phoneLoginLayout;
	private LinearLayout guestLoginLayout;
	private LinearLayout thirdPartyLayout;
	private ImageView thirdPartyOneIcon;
	private ImageView thirdPartyTwoIcon;
	private ImageView thirdPartyThreeIcon;
	private ImageView thirdPartyFourIcon;
	private Button loginButton;
	private ImageView closeButton;

	private String phoneNumber;
	private String phoneAreaCode;

	private FaceBookLogin mFaceBookLogin;
	private LoginChannel mLoginClient;
	private GoogleLogin mGoogleLoginClient;
	private String mGoogleClientId;
	private String mLineChannelId;
	private TwitterLogin mTwitterLoginClient;
	private String mTwitterKey;
	private String mTwitterSecret;
	/**
	 * Holds this same instance, set in onCreateView, so initThirdPartyClient and getThirdPartyIcon
	 * can reach the activity and context through it; it stays null until onCreateView runs.
	 */
	private LoginSelectViewController mController;
	private LineLogin mLineLoginClient;
    /**
     * Created in onCreateView; onTypeSelected and onThirdPartyClick use it, so onCreateView must
     * run before any click is handled.
     */
    private ThirdPartyLoginHandler mLoginHelper;
	/**
	 * When false, onBackPressed consumes the back key and the screen stays open.
	 */
	public boolean backAllowed = true;

	public LoginSelectViewController(ViewControllerManager manager, String option) {
		super(manager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		// Must be set before onInitView, because initThirdPartyClient builds the login clients
		// from mController.
		mController = this;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_account_login_select_impl"), null);
		areaCodeSpinner = (BdpLoginSpinner) view.findViewById(ResourceUtils.getId(activity, "login_sp_area_code"));
		phoneInput = (EditText) view.findViewById(ResourceUtils.getId(activity, "login_et_phone"));
		thirdPartyOneIcon = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_one"));
		thirdPartyTwoIcon = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_two"));
		thirdPartyThreeIcon = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_three"));
		thirdPartyFourIcon = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_third_party_four"));
		closeButton = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_dialog_close"));
		loginButton = (Button) view.findViewById(ResourceUtils.getId(activity, "login_btn_next"));
		guestLoginText = (TextView) view.findViewById(ResourceUtils.getId(activity, "tv_guest_login"));
		phoneLoginLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "ll_login_phone"));
		guestLoginLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "ll_login_guest"));
		thirdPartyLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "ll_login_third"));
		// Both lists stay null if the asset cannot be opened or parsed, and the spinner is then
		// given nulls.
		ArrayList areaCodeList = null;
		Map areaCodeListByCode = null;
		AssetManager asm = activity.getAssets();
		CountryLoader parser = new CountryLoader();
		try (InputStream ins = asm.open("bdp_country.xml")) {
			areaCodeList = (ArrayList) parser.parseCountries(ins);
			// The first parse fills both collections; the second returns the cached map.
			areaCodeListByCode = parser.parseCountriesByCode(ins);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		areaCodeSpinner.initCountries(areaCodeList, areaCodeListByCode);

		mLoginHelper = new ThirdPartyLoginHandler(this);
		// Logs the start-of-login event once for each view creation, not for each resume.
		MtjAnalytics.getInstance(getActivity()).trackEvent("bd_sdk_login_start");
		return view;
	}

	@Override
	protected void onResume(boolean firstVisible, Bundle immediateBundle) {
		// Only the first display triggers work here; a later resume does nothing.
		if (firstVisible) {
			onScreenOrientationChanged();
		}
	}

	@Override
	protected void onInitView(Activity activity, View view) {
		String loginList = SdkConstantSetting.getInstance().getLoginList();
		// An empty or missing list only logs an error and builds no icons; the listeners are set
		// either way.
		if (loginList == null || loginList.length() == 0) {
			Logger.logErrorTagged("LoginSelectVc",
					"develop environment error: make sure that option is valid");
		}
		if (!TextUtils.isEmpty(loginList)) {
			// Entries "0", "1" and "2" are skipped; every other entry gets a client and fills the
			// next free icon slot, up to four. For example, "0,3,4,7" gives slot 1 the Facebook
			// tag and icon, slot 2 the Google tag and the Google icon (from "4"), and slot 3 the
			// Twitter tag; slot 4 stays hidden.
			String[] list = loginList.split(",");
			int count = 0;
			for (int i = 0; i < list.length; i++) {
				if (count < 4) {
					if (!"0".equals(list[i])) {
						if (!"1".equals(list[i]) && !"2".equals(list[i])) {
							initThirdPartyClient(getLoginTypeById(list[i]));
							// The counter is raised before the slot lookup, so showThirdPartyIcon
							// gets 1 to 4 and never its null default while count stays below 4.
							count++;
							ImageView iconView = showThirdPartyIcon(count);
							iconView.setImageDrawable(getThirdPartyIcon(list[i]));
							// The tag holds the LoginPlatform that onThirdPartyClick reads back to
							// choose the client.
							showThirdPartyIcon(count).setTag(getLoginTypeById(list[i]));
						}
					}
				}
			}
		}

		// A single listener serves all four icon slots; the platform is told apart only by each
		// view's tag.
		View.OnClickListener thirdPartyClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onThirdPartyClick(view);
			}
		};
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivityFromController();
			}
		});
		thirdPartyOneIcon.setOnClickListener(thirdPartyClick);
		thirdPartyTwoIcon.setOnClickListener(thirdPartyClick);
		thirdPartyThreeIcon.setOnClickListener(thirdPartyClick);
		thirdPartyFourIcon.setOnClickListener(thirdPartyClick);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPhoneNextClick();
			}
		});
		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action on the phone field only hides the keyboard; returning true
				// consumes the action, so it never submits the number.
				LoginSelectViewController.this.getViewControllerManager().hideKeyboard();
				return true;
			}
		});

		guestLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGuestLoginClick();
			}
		});
		// A section the settings disable is set to View.GONE, so it takes no space in the
		// layout.
		if (!SdkConstantSetting.getInstance().isLoginSupportGuest()) {
			guestLoginLayout.setVisibility(View.GONE);
		}
		if (!SdkConstantSetting.getInstance().isLoginSupportThirdParty()) {
			thirdPartyLayout.setVisibility(View.GONE);
		}
		if (!SdkConstantSetting.getInstance().isLoginSupportPhone()) {
			phoneLoginLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onBackPressed() {
		if (backAllowed) {
			// The base class decides whether the press is consumed only while backAllowed is true.
			return super.onBackPressed();
		}
		return true;
	}

	@Override
	public void onTypeSelected(int type) {
		// The type value is passed straight to the helper; onThirdPartyClick always passes 0.
		mLoginHelper.startLogin(mLoginClient, type);
	}
	/**
	 * 
	 * 处理第三方登录回调
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code goes to the client that started that flow: 1337 to Google,
		// FaceBookLogin.facebookRequestCode to Facebook, 1339 to Line and 140 to Twitter. Any
		// other code shows a failure toast and finishes the screen with the cancel code -1002.
		super.onActivityResult(resultCode, data);
		if (requestCode == 1337) {
			mGoogleLoginClient.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == FaceBookLogin.facebookRequestCode) {
			mFaceBookLogin.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1339) {
			mLineLoginClient.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
			mTwitterLoginClient.handleActivityResult(requestCode, resultCode, data);
		} else {
			ToastUtil.show(getContext(),
					ResourceUtils.getStringByName(getContext(), "bdp_passport_login_failed"));
			setFinishActivityCallbackResult(-1002,
					getContext().getString(
							ResourceUtils.getStringByName(getContext(), "bdp_passport_login")),
					null);
		}

	}
	/**
	 * 
	 * 游客登录
	 */
	private void onGuestLoginClick() {
		// In WEAK_LINE mode the guest login is started locally, and the screen finishes with code
		// 0 after a fixed 600 ms delay on the main looper, without waiting for a result. In every
		// other mode, or when no setting exists, it waits for the result of
		// AccountTasks.silentLogin.
		if (BDGameSDK.getSetting() != null
				&& BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
			AccountLogin.guestLogin(getContext());
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setFinishActivityCallbackResult(0,
							getContext().getString(
									ResourceUtils.getStringByName(getContext(), "bdp_passport_login")),
							null);
				}
			}, 600);
		} else {
			loadStatusShow(ResourceUtils.getStringByName(getContext(), "bdp_dialog_loading_login"));
			AccountTasks.silentLogin(getContext(), new ResultCallback<Object>() {
				@Override
				public void onCallback(int statusCode, String message, Object extension) {
					// The loading dialog is dismissed first, whether the call succeeded or failed.
					loadStatusHide();
					Context context = getContext();
					if (statusCode == 0) {
						setFinishActivityCallbackResult(0,
								context.getString(
										ResourceUtils.getStringByName(context, "bdp_passport_login")),
								null);
					} else {
						// Any nonzero status finishes with -1001 and the message returned by the
						// task.
						setFinishActivityCallbackResult(-1001, message, null);
					}
				}
			});
		}

	}

	/**
	 * 
	 * 初始化第三方登录
	 */
	private void initThirdPartyClient(LoginChannel.LoginPlatform platform) {
		// Each platform is tested on its own, so one call creates at most one client. A Google,
		// Line or Twitter client is created only when its configured keys are non-empty; otherwise
		// the field stays unset and only an error is logged.
		if (LoginChannel.LoginPlatform.FACEBOOK == platform) {
			mFaceBookLogin = new FaceBookLogin(mController.getActivity());
		}
		if (LoginChannel.LoginPlatform.GOOGLE == platform) {
			// Google
			mGoogleClientId = SdkConstantSetting.getInstance().getGoogleClientId();

			if (TextUtils.isEmpty(mGoogleClientId)) {
				Logger.logErrorTagged("LoginSelectVc",
						"Google LoginClient init failed! Please check your option");
			} else {
				// 新建一个Google登录实例
				mGoogleLoginClient = new GoogleLogin(mController, mGoogleClientId);
			}
		}
		if (LoginChannel.LoginPlatform.LINE == platform) {
			// Line
			mLineChannelId = SdkConstantSetting.getInstance().getLineChannelId();
			if (TextUtils.isEmpty(mLineChannelId)) {
				Logger.logErrorTagged("LoginSelectVc",
						"Line LoginClient init failed! Please check your option");
			} else {
				mLineLoginClient = new LineLogin(mController, mLineChannelId);
			}
		}

		if (LoginChannel.LoginPlatform.TWITTER == platform) {
			// Twitter
			mTwitterKey = SdkConstantSetting.getInstance().getTwitterAppKey();
			mTwitterSecret = SdkConstantSetting.getInstance().getTwitterAppSecret();
			if (TextUtils.isEmpty(mTwitterKey) || TextUtils.isEmpty(mTwitterSecret)) {
				Logger.logErrorTagged("LoginSelectVc",
						"Twitter LoginClient init failed! Please check your option");
			} else {
				mTwitterLoginClient = new TwitterLogin(mController.getActivity(), mTwitterKey,
						mTwitterSecret);
			}
		}

	}

	private void onPhoneNextClick() {
		// The number and area code are stored in fields so that the asynchronous callback below
		// can put them in the bundle for the next screen.
		phoneNumber = phoneInput.getText().toString();
		phoneAreaCode = areaCodeSpinner.getCountryCode();
		// An invalid number only shows a toast; no request is sent.
		if (!PhoneNumberUtils.isValidPassword(phoneNumber)) {
			Toast.makeText(getContext(),
					ResourceUtils.getStringByName(getActivity(), "bdp_no_phone_num"), Toast.LENGTH_SHORT)
					.show();
		} else {
			loadStatusShow(null);
			// The null argument is passed as is. On status 0 the flow moves to
			// PhoneVerifyController with option "2"; any other status shows the returned message.
			AccountTasks.sendSmsCode(getContext(), phoneAreaCode, phoneNumber, null,
					new ResultCallback<Void>() {
						@Override
						public void onCallback(int statusCode, String message, Void extension) {
							loadStatusHide();
							Logger.logWtfTagged("UniSDK", statusCode + "+" + message + "+" + extension);
							if (statusCode == 0) {
								Bundle infoData = new Bundle();
								infoData.putString("phoneNum", phoneNumber);
								infoData.putString("phoneAreaCode", phoneAreaCode);
								// PhoneVerifyController reads the keys "phoneNum", "phoneAreaCode"
								// and "option" from this bundle.
								infoData.putString("option", "2");
								PhoneVerifyController phoneVerifyController = new PhoneVerifyController(
										getViewControllerManager());
								showNextFromController(phoneVerifyController, infoData);
							} else {
								ToastUtil.show(getContext(), message);
							}
						}
					});
		}
	}

	/**
	 * 
	 * 处理第三方登陆点击事件
	 */
	private void onThirdPartyClick(View view) {
		// The tag is the platform set in onInitView. If it matches none of the four branches,
		// mLoginClient keeps its previous value and the login type stays "".
		LoginChannel.LoginPlatform loginTag = (LoginChannel.LoginPlatform) view.getTag();
		String loginType = "";
		if (loginTag == LoginChannel.LoginPlatform.FACEBOOK) {
			mLoginClient = mFaceBookLogin;
			loginType = "facebook";

		} else if (loginTag == LoginChannel.LoginPlatform.GOOGLE) {
			mLoginClient = mGoogleLoginClient;
			loginType = "google";
		} else if (loginTag == LoginChannel.LoginPlatform.LINE) {
			mLoginClient = mLineLoginClient;
			loginType = "line";
		} else if (loginTag == LoginChannel.LoginPlatform.TWITTER) {
			mLoginClient = mTwitterLoginClient;
			loginType = "twitter";
		}
		// The login type is set on the helper before the login starts, so startLogin runs with
		// the matching name.
		mLoginHelper.setLoginType(loginType);
		onTypeSelected(0);
	}

	/**
	 * Makes slot 1 to 4 visible and returns it; any other count returns null without changing a
	 * view.
	 */
	private ImageView showThirdPartyIcon(int count) {
		switch (count) {
		case 1:
			thirdPartyOneIcon.setVisibility(View.VISIBLE);
			return thirdPartyOneIcon;
		case 2:
			thirdPartyTwoIcon.setVisibility(View.VISIBLE);
			return thirdPartyTwoIcon;
		case 3:
			thirdPartyThreeIcon.setVisibility(View.VISIBLE);
			return thirdPartyThreeIcon;
		case 4:
			thirdPartyFourIcon.setVisibility(View.VISIBLE);
			return thirdPartyFourIcon;
		default:
			return null;
		}
	}

	/**
	 * Maps a login-list id to an icon in two steps, first to an index and then to a drawable: "3"
	 * to fb, "5" to line, "6" to apple, "7" to twitter, "8" to weixin, "9" to qq and "10" to
	 * weibo. The id "4", any unknown id and any exception all give the Google icon.
	 */
	private Drawable getThirdPartyIcon(String loginId) {
		Context context = mController.getContext();
		int nId = -1;
		try {
			switch (loginId) {
			case "3":
				nId = 0;
				break;
			case "5":
				nId = 1;
				break;
			case "6":
				nId = 2;
				break;
			case "7":
				nId = 3;
				break;
			case "8":
				nId = 4;
				break;
			case "9":
				nId = 5;
				break;
			case "10":
				nId = 6;
				break;
			case "4":
				nId = 7;
				break;
			default:
				break;
			}
			switch (nId) {
			case 0:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_fb"));
			case 1:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_line"));
			case 2:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_apple"));
			case 3:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_twitter"));
			case 4:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_weixin"));
			case 5:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_qq"));
			case 6:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_weibo"));
			default:
				return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_google"));
			}
		} catch (Exception ex) {
			return ResourceUtils.getDrawableById(context, ResourceUtils.getDrawableId(context, "bdp_ic_google"));
		}
	}

	/**
	 * Only "3", "7" and "5" give Facebook, Twitter and Line; every other id, including "4" and any
	 * exception, gives GOOGLE. The id "6" therefore gets the apple icon from getThirdPartyIcon but
	 * the GOOGLE tag from here.
	 */
	private LoginChannel.LoginPlatform getLoginTypeById(String id) {
		LoginChannel.LoginPlatform platform = LoginChannel.LoginPlatform.GOOGLE;
		int nId = -1;
		try {
			switch (id) {
			case "3":
				nId = 0;
				break;
			case "7":
				nId = 1;
				break;
			case "5":
				nId = 2;
				break;
			case "4":
				nId = 3;
				break;
			default:
				break;
			}
			switch (nId) {
			case 0:
				platform = LoginChannel.LoginPlatform.FACEBOOK;
				break;
			case 1:
				platform = LoginChannel.LoginPlatform.TWITTER;
				break;
			case 2:
				platform = LoginChannel.LoginPlatform.LINE;
				break;
			default:
				break;
			}
			return platform;
		} catch (Exception ex) {
			return LoginChannel.LoginPlatform.GOOGLE;
		}
	}

}
