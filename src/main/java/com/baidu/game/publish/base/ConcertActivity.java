/*
 * Acts as an invisible bridge screen that carries out one SDK action chosen by an intent extra and
 * hands the outcome back through setResult. onCreate dispatches to a private helper, and each
 * helper gives PlatformSdkHolder a callback. Every path ends in finishWithResult, sometimes after
 * several chained callbacks. onResume hands a NoResponseChecker to Scheduler, which closes the
 * screen with an error if it stays in front too long.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareFactory.SharePlatform;
import com.baidu.game.publish.base.share.ShareFactory.ShareType;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.Scheduler;

import java.io.File;

public class ConcertActivity extends Activity {

	/**
	 * The result code is always RESULT_OK; the real outcome travels in the three extras. For
	 * example, a failed pay gives RESULT_OK with intent_key_callback_result_code -3002.
	 */
	final void finishWithResult(int resultCode, String resultDesc, Parcelable extraData) {
		Intent data = new Intent();
		data.putExtra("intent_key_callback_result_code", resultCode);
		data.putExtra("intent_key_callback_result_desc", resultDesc);
		data.putExtra("intent_key_callback_extradata", extraData);
		Logger.log("Changer", "ConcertActivity  :" +resultCode+resultDesc);
		setResult(RESULT_OK, data);
		finish();
	}
	
	final void changeAccount() {
		// This can also be reached from the after-login callbacks when authentication returns code
		// 2, which chains a new account change onto the current screen.
		PlatformSdkHolder.getInstance().changeAccountPrivate(ConcertActivity.this, new ChangeAccountCallback(this));
	}
	
	private void login() {
		PlatformSdkHolder.getInstance().loginPrivate(this, new LoginCallback(this));
	}
	
	private void loginLocal() {
		PlatformSdkHolder.getInstance().loginLocal(this, new LoginLocalCallback(this));
	}
	
	private void bindPhone() {
		LoginUser user = getIntent().getParcelableExtra("bundle_key_user");
		PlatformSdkHolder.getInstance().startBindPrivate(this, user, new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
            	Logger.log("BDGameSDKLog", "ConcertActivity bindPhone callback"+resultCode+resultDesc);
                finishWithResult(resultCode, resultDesc, null);
            }
        });
	}
	
	private void share() {
		SharePlatform platform = (SharePlatform) getIntent().getSerializableExtra("sharePlatform");
		ShareType shareType = (ShareType) getIntent().getSerializableExtra("shareType");
		
		Object shareMaterial = null;
		// A Photo share reads a File from shareIMG; every other type, including a null shareType,
		// reads the shareURL string.
		if (ShareType.Photo == shareType) { 
			shareMaterial = (File) getIntent().getSerializableExtra("shareIMG");
		} else {
			shareMaterial = getIntent().getStringExtra("shareURL");
		}
		
		PlatformSdkHolder.getInstance().shareWithActivity(platform, this, shareMaterial, new ResultCallback<Void>() {

			@Override
			public void onCallback(int resultCode, String resultDesc, Void extraData) {
				Logger.log("BDGameSDKLog", "ConcertActivity share callback" + resultCode + resultDesc);
				finishWithResult(resultCode, resultDesc, null);
			}
		});
	}
	
	private void changePassword() {
		PlatformSdkHolder.getInstance().changePasswordPrivate(this, new ResultCallback<Void>() {

			@Override
			public void onCallback(int resultCode, String resultDesc, Void extraData) {
				Logger.info("BDGameSDKLog", "ConcertActivity changePassword callback" + resultCode + resultDesc);
				finishWithResult(resultCode, resultDesc, null);
			}
		});
	}
	
	private void pay() {
		final PayOrderInfo payOrderInfo = getIntent().getParcelableExtra(
				"intent_key_pay_order_info");
		final String url = getIntent().getStringExtra("intent_key_pay_debug_url");
		
		if (Constant.isPayCheckAuthenticate()){			
			 // When pay authentication is enabled, payment starts only from
			 // AuthenticatePayCallback after authentication returns 0; the total price in cents is
			 // passed as an int.
			 PlatformSdkHolder.getInstance().authenticatePay(ConcertActivity.this, (int)payOrderInfo.getTotalPriceCent(), new AuthenticatePayCallback(this, payOrderInfo, url));
		}
		else{
			PlatformSdkHolder.getInstance().payPrivate(ConcertActivity.this, payOrderInfo, url, new ResultCallback<PayOrderInfo>() {
	        	@Override
	        	public void onCallback(int resultCode, String resultDesc, PayOrderInfo extraData) {
	        		// Unlike checkGooglePay, the returned order info is passed back as the extra.
	        		finishWithResult(resultCode, resultDesc,extraData);
	        	}
	        });
		}
	}
	private void checkGooglePay() {
		PlatformSdkHolder.getInstance().delegateCheckGooglePay(ConcertActivity.this, new ResultCallback<PayOrderInfo>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, PayOrderInfo extraData) {
                Logger.log("BDGameSDKLog", "ConcertActivity checkGooglePay callback"+resultCode+resultDesc);
                // The order info delivered to this callback is dropped; only the code and text are
                // returned.
                finishWithResult(resultCode, resultDesc, null);
            }
        });
	}
	
	public void authenticatePrivate() {
		PlatformSdkHolder.getInstance().authenticatePrivate(this,true,new ResultCallback<Void>() {
			@Override
			public void onCallback(int resultCode, String resultDesc,
									Void extraData)
			{
				Logger.info("BDGameSDKLog", "ConcertActivity authenticatePrivate callback" + resultCode + resultDesc);
				// The authentication code is replaced: 0 becomes -5001 and anything else -5002,
				// while the text is kept.
				if(resultCode==0){
					finishWithResult(-5001,resultDesc,null);
				}else
				{
					finishWithResult(-5002, resultDesc,null);
				}
			}
		});	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, which means login. Values with no case, such as 3 or 8,
		// start nothing, and the screen then stays until NoResponseChecker closes it.
		int action = getIntent().getIntExtra("intent_key_action", 0);
		Logger.log("BDGameSDKLog", "ConcertActivity action:" + action);
		switch(action) {
		case 0:
			login();
			break;
			
		case 1:
			changeAccount();
			break;
			
		case 2:
			pay();
			break;
			
		case 4:
		    loginLocal();
		    break;
		    
		case 5:
			bindPhone();
			break;
			    
		case 6:
			share();
			break;
		
		case 7:
			checkGooglePay();
			break;
			
		case 10:
			changePassword();
			break;
		case 9:
			authenticatePrivate();
			break;
		}
	}
	
	/**
	 * Written on the main thread by onResume and onPause and polled by NoResponseChecker to see
	 * whether the screen is still in front.
	 */
	boolean resumed = false;

	@Override
	public void onResume() {
		super.onResume();
		// Each resume schedules a new checker, so several can be waiting if the screen is paused
		// and resumed within their roughly three-second window.
		resumed = true;
		// Finishes with an error if the page is still showing after a few seconds
		Scheduler.execute(new NoResponseChecker(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}
}
