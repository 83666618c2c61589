/*
 * Stand-in for Twitter Kit's own authorization screen: a small form where the user (in tests, the
 * test) enters the user id (digits), screen name, token and secret and authorizes, or cancels.
 * The result Intent carries what was entered (extras EXTRA_*; a test may also put EXTRA_ERROR).
 * TwitterAuthClient reads it back.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.Twitter;

public class TwitterAuthActivity extends Activity {

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_SECRET = "ts";
    public static final String EXTRA_ERROR = "error";
    static final String EXTRA_CONSUMER_KEY = "consumer_key";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_USER_ID = 0x7f0a0021;
    public static final int ID_SCREEN_NAME = 0x7f0a0022;
    public static final int ID_TOKEN = 0x7f0a0023;
    public static final int ID_SECRET = 0x7f0a0024;
    public static final int ID_AUTHORIZE = 0x7f0a0025;
    public static final int ID_CANCEL = 0x7f0a0026;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Twitter.getInstance().log("authorization screen for consumerKey="
                + getIntent().getStringExtra(EXTRA_CONSUMER_KEY));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText userId = field(form, ID_USER_ID, "Twitter user id");
        final EditText screenName = field(form, ID_SCREEN_NAME, "Screen name");
        final EditText token = field(form, ID_TOKEN, "Token");
        final EditText secret = field(form, ID_SECRET, "Secret");
        Button authorize = new Button(this);
        authorize.setId(ID_AUTHORIZE);
        authorize.setText("Authorize");
        authorize.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, userId.getText().toString())
                    .putExtra(EXTRA_SCREEN_NAME, screenName.getText().toString())
                    .putExtra(EXTRA_TOKEN, token.getText().toString())
                    .putExtra(EXTRA_SECRET, secret.getText().toString()));
            finish();
        });
        form.addView(authorize);
        Button cancel = new Button(this);
        cancel.setId(ID_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        form.addView(cancel);
        setContentView(form);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private EditText field(LinearLayout form, int id, String hint) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        form.addView(field);
        return field;
    }
}
