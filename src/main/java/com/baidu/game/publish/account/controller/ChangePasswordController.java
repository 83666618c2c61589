/*
 * The change-password screen that AccountControllerProvider loads by name into
 * ChangePasswordActivity. The user enters the phone bound to the account and taps next, which asks
 * the server for the password reset to that phone (AccountTasks.sendSmsCode, ResetPasswordRequest
 * act 66), which carries the country code and the phone number, as on the
 * phone screens. The server's 0 ends the screen with 0 and the server's message; any other answer
 * is shown as a toast and the screen stays. The number is checked as the phone screens check theirs
 * (PhoneNumberUtils.isValidPassword: six digits or more); one that fails only toasts
 * bdp_no_phone_num. Close ends it with the activity's cancel result (-40).
 */
package com.baidu.game.publish.account.controller;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.PhoneNumberUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.locale.CountryLoader;
import com.baidu.game.publish.widget.BdpLoginEditText;
import com.baidu.game.publish.widget.BdpLoginSpinner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class ChangePasswordController extends com.baidu.game.publish.base.account.m.ChangePasswordController {

    private BdpLoginSpinner areaCodeSpinner;
    private BdpLoginEditText phoneInput;
    private Button nextButton;
    private ImageView closeButton;

    public ChangePasswordController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(getContext(), "bdp_vc_account_change_password"), null);
        areaCodeSpinner = (BdpLoginSpinner) view.findViewById(ResourceUtils.getId(getContext(), "bind_sp_area_code"));
        phoneInput = (BdpLoginEditText) view.findViewById(ResourceUtils.getId(getContext(), "bind_et_phone"));
        nextButton = (Button) view.findViewById(ResourceUtils.getId(getContext(), "btn_next"));
        closeButton = (ImageView) view.findViewById(ResourceUtils.getId(getContext(), "btn_close"));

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
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString();
                if (!PhoneNumberUtils.isValidPassword(phoneNumber)) {
                    ToastUtil.showToast(getContext(), ResourceUtils.getStringId(getContext(), "bdp_no_phone_num"));
                    return;
                }
                loadStatusShow(null);
                String countryCode = areaCodeSpinner.getCountryCode();
                AccountTasks.sendSmsCode(getContext(), countryCode, phoneNumber, null,
                        new ResultCallback<Void>() {
                            @Override
                            public void onCallback(int resultCode, String resultDesc, Void data) {
                                loadStatusHide();
                                if (resultCode == 0) {
                                    setFinishActivityCallbackResult(0, resultDesc, null);
                                } else {
                                    ToastUtil.showToast(getContext(), resultDesc);
                                }
                            }
                        });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
        super.onInitView(activity, rootView);
    }
}
