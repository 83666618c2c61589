/*
 * Shows the confirmation screen after a phone number is bound, displaying the area code and number
 * passed in the controller's bundle. onCreateView inflates the layout, reads the bundle and finds
 * the views; onInitView relies on those fields, so it must run after onCreateView. The confirm
 * button finishes the flow with a result.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class BindPhoneSuccessController extends BaseViewController {

    private String phoneNumber;
    private String phoneAreaCode;

    private TextView phoneText;
    private Button confirmButton;

    public BindPhoneSuccessController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View contentView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutByName(
                        getContext(),
                        "bdp_view_controller_bind_phone_success"), null);

        Bundle bundle = getBundle();
        // Bundle.getString gives null for a missing key, and the concatenation below then shows
        // the word null.
        phoneNumber = bundle.getString("phoneNum");
        phoneAreaCode = bundle.getString("phoneAreaCode");

        phoneText = (TextView) contentView.findViewById(ResourceUtils.getIdByName(getContext(), "tv_phone"));
        confirmButton = (Button) contentView.findViewById(ResourceUtils.getIdByName(getContext(), "btn_confirm"));
        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        // Joined with a single space, so area code +44 and number 7000 display as "+44 7000".
        phoneText.setText(phoneAreaCode + " " + phoneNumber);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports result code 0 with an empty message and no extra data.
                setFinishActivityCallbackResult(0, "", null);
            }
        });
        // The base implementation runs last, after the text and the click listener are set.
        super.onInitView(activity, contentView);
    }
}
