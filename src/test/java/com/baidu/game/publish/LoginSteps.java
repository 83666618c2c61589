package com.baidu.game.publish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.game.example.GameDriver;
import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.model.Country;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The user's steps on the login screens and the sign-in stand-ins, shared by the login tests. */
final class LoginSteps {

    private LoginSteps() {
    }

    /** Puts the example game's knobs back. */
    static void resetGame() {
        ExampleGameActivity.loginAfterInit = true;
        ExampleGameActivity.mode = BDGameSDKSetting.SDKMode.ONLINE;
    }

    static boolean shows(GameDriver d, String id) {
        try {
            return d.view(id).isShown();
        } catch (AssertionError | RuntimeException e) {
            return false;
        }
    }

    static void awaitView(GameDriver d, String id) {
        d.await(() -> shows(d, id));
    }

    static void type(GameDriver d, String id, String text) {
        ((TextView) d.view(id)).setText(text);
    }

    static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                ResourceUtils.getStringId(RuntimeEnvironment.getApplication(), name));
    }

    /** Answer of the game's call started now, under a name of its own. */
    static int call(GameDriver d, String name, java.util.function.Consumer<com.baidu.game.publish.base.IResponse<Void>> start) {
        start.accept(d.game.answer(name));
        return d.awaitAnswer(name);
    }

    /** Logs in as a guest from the login select screen (already open). */
    static void guest(GameDriver d) {
        awaitView(d, "tv_guest_login");
        d.click("tv_guest_login");
    }

    /** On login select: picks the country by name, types the number and asks for the SMS code. */
    static void askCode(GameDriver d, String country, String phone) {
        awaitView(d, "login_sp_area_code");
        d.click("login_sp_area_code");
        ListView list = (ListView) d.view("login_lv_pop");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (country.equals(((Country) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        type(d, "login_et_phone", phone);
        d.click("login_btn_next");
    }

    /** On the SMS code screen: enters the code and submits. */
    static void enterCode(GameDriver d, String code) {
        awaitView(d, "btn_submit");
        View field = d.view("et_code");
        for (int i = 0; i < 6; i++) { // the digits of an earlier try are deleted first
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        type(d, "et_code", code);
        d.click("btn_submit");
    }

    /** Clicks the third-party icon slot (1 Facebook, 2 Google, 3 LINE, 4 Twitter with the stub's list). */
    static void thirdParty(GameDriver d, String slot) {
        awaitView(d, "iv_third_party_" + slot);
        d.click("iv_third_party_" + slot);
    }

    /** On a sign-in stand-in's form: fills each field with the user's id and taps its first button (sign in). */
    static void signIn(GameDriver d, Class<? extends Activity> form, String userId) {
        Activity a = d.awaitScreen(form);
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Button first = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof EditText) {
                ((EditText) v).setText(userId);
            } else if (v instanceof Button && first == null) {
                first = (Button) v;
            }
        }
        first.performClick();
        d.await(() -> a.isDestroyed());
    }

    /** Slides the captcha's piece onto its gap. */
    static void passCaptcha(GameDriver d) throws Exception {
        awaitView(d, "bdp_captcha_slider");
        Dialog dialog = ShadowDialog.getLatestDialog();
        java.lang.reflect.Field gap = dialog.getClass().getDeclaredField("gapPosition");
        gap.setAccessible(true);
        SeekBar slider = (SeekBar) d.view("bdp_captcha_slider");
        slider.setProgress(gap.getInt(dialog));
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }
}
