/*
 * Turns a text view into a country dialing-code picker. initCountries picks a default entry from
 * the device locale, shows it as name plus code, and installs a click handler that opens
 * CountryDialog, a list driven by CountryAdapter over the same country list. Choosing a row with a
 * non-empty code updates both the label and countryCode, which callers read through
 * getCountryCode. The dialog field is shared with the inner class, and dismiss clears it, so each
 * opening builds a new dialog.
 */
package com.baidu.game.publish.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.model.Country;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

@SuppressLint("AppCompatCustomView")
public class BdpLoginSpinner extends TextView {
    private Context context;
    private ArrayList<Country> countries = new ArrayList<>();
    private CountryAdapter adapter;
    private Dialog dialog;
    private BdpLoginSpinner selfView;
    private String countryCode = "+86";

    public BdpLoginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        selfView = BdpLoginSpinner.this;
    }

    /**
     * 初始化国家区号
     *
     * @param countries
     * @param countriesMap
     */
    public void initCountries(ArrayList<Country> countries, Map<String, Country> countriesMap) {
        this.countries = countries;
        adapter = new CountryAdapter(context, countries);
        String defaultCountry = Locale.getDefault().getCountry();
        // The list and adapter are already set at this point. When the map is missing, the label
        // and click handler are not, so countryCode keeps its "+86" default and taps do nothing.
        if (countriesMap == null) {
            ToastUtil.show(context, "Country Code xml parse error!");
            return;
        }
        Logger.debug("Default Country: " + defaultCountry);
        Country country = countriesMap.get(defaultCountry);
        if (null == country) {
            // A locale with no entry in the map falls back to the first list entry.
            country = countries.get(0);
        }
        // Example: the name Japan with call 81 gives the label Japan（+81） and the code +81.
        setText(country.getName() + "（+" + country.getCall() + "）");
        setCountryCode("+" + country.getCall());
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(v);
            }
        });
    }

    public void showDialog(View v) {
        if (dialog == null) {
            // Created lazily. Because dismiss nulls the field, every open after a close builds a
            // fresh dialog and runs onCreate again.
            dialog = new CountryDialog(context, ResourceUtils.getStyleId(context, "bdp_dialog_style_fullscreen_no_ani"));
        }
        dialog.show();
    }

    class CountryDialog extends Dialog {
        private Context context;
        private ListView listView;

        public CountryDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(ResourceUtils.getLayoutId(BdpLoginSpinner.this.context, "bdp_spinner_dialog"));
            listView = findViewById(ResourceUtils.getId(BdpLoginSpinner.this.context, "login_lv_pop"));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with an empty code are ignored and leave the dialog open.
                    if (!TextUtils.isEmpty(countries.get(position).getCall())) {
                        selfView.setText(countries.get(position).getName() + "（+" + countries.get(position).getCall() + "）");
                        selfView.setCountryCode("+" + countries.get(position).getCall());
                        dialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void show() {
            super.show();
            Window dialogWindow = getWindow();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Sizing comes after super.show so the window attributes are in place. Example: 320 dp
            // at density 2 is 640 px wide, and a 1920-px-high screen gives a height of 1728 px.
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, BdpLoginSpinner.this.getResources().getDisplayMetrics()); // 宽度
            lp.height = (int) (dm.heightPixels * 0.9); // 高度
            dialogWindow.setAttributes(lp);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Lets the next showDialog call create a new dialog instead of reusing this one.
            dialog = null;
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
