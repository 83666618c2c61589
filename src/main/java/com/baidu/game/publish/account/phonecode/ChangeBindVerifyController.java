/*
 * Builds the screen where the user re-enters the currently bound phone number before changing it.
 * onCreateView inflates the layout, fills the area-code spinner from the bdp_country.xml asset,
 * and shows the signed-in user's display name in the old-number field. onInitView wires the
 * keyboard, next and close actions, and VerifyNextClickListener reads the package-level spinner
 * and input and writes phoneNumber.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.locale.CountryLoader;
import com.baidu.game.publish.widget.BdpLoginEditText;
import com.baidu.game.publish.widget.BdpLoginSpinner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class ChangeBindVerifyController extends BaseViewController {
    /**
     * The spinner and input are package-level so VerifyNextClickListener can read them directly.
     */
    BdpLoginSpinner areaCodeSpinner;
    BdpLoginEditText phoneInput;
    private Button nextButton;
    private ImageView closeButton;
    /**
     * Written by VerifyNextClickListener on each tap and read by VerifyCodeCallback when it builds
     * the next screen's bundle.
     */
    String phoneNumber;

    public ChangeBindVerifyController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    private TextView oldPhoneNumText;

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                ResourceUtils
                        .getLayoutId(this.getContext(), "bdp_view_controller_account_change_bind_phone_ver"), null);

        // The old-number field is filled below from the login user's display name.
        oldPhoneNumText = (TextView) view.findViewById(ResourceUtils.getId(this.getContext(),
                "tv_change_phone_num_old"));
        areaCodeSpinner = (BdpLoginSpinner) view.findViewById(ResourceUtils.getId(this.getContext(),
                "bind_sp_area_code"));
        phoneInput = (BdpLoginEditText) view.findViewById(ResourceUtils.getId(this.getContext(),
                "bind_et_phone"));

        nextButton = (Button) view.findViewById(ResourceUtils.getId(this.getContext(), "btn_next"));

        closeButton = (ImageView) view.findViewById(ResourceUtils.getId(this.getContext(),
                        "btn_close"));

        // If opening or parsing the asset throws, the error is only printed and the spinner is
        // still given the null lists.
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

        LoginUser loginUser = LoginService.getInstance().getLoginUser();
        // With no signed-in user, the old-number field keeps its layout text.
        if (loginUser != null) {
            String displayName = loginUser.getDisplayName();
            oldPhoneNumText.setText(displayName);
        }
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        // The editor action only hides the keyboard and consumes the event; sending happens on the
        // next button.
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideKeyboard();
                return true;
            }
        });
        nextButton.setOnClickListener(new VerifyNextClickListener(this));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
        // The base class runs after this screen's listeners are set.
        super.onInitView(activity, rootView);
    }

}
