/*
 * Stand-in for the LINE SDK's own login screen: a small form where the user (in tests, the test)
 * enters the user id, display name and access token and logs in, or cancels. The result Intent
 * carries what was entered (extras EXTRA_*; a cancel carries no token; a test may also put
 * EXTRA_ERROR). LineLoginApi.getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LineAuthActivity extends Activity {

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_ERROR = "error";
    static final String EXTRA_CHANNEL_ID = "channelId";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_USER_ID = 0x7f0a0031;
    public static final int ID_DISPLAY_NAME = 0x7f0a0032;
    public static final int ID_ACCESS_TOKEN = 0x7f0a0033;
    public static final int ID_LOG_IN = 0x7f0a0034;
    public static final int ID_CANCEL = 0x7f0a0035;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LineLoginApi.TAG, "login screen for channelId=" + getIntent().getStringExtra(EXTRA_CHANNEL_ID));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText userId = field(form, ID_USER_ID, "LINE user id");
        final EditText name = field(form, ID_DISPLAY_NAME, "Display name");
        final EditText token = field(form, ID_ACCESS_TOKEN, "Access token");
        Button logIn = new Button(this);
        logIn.setId(ID_LOG_IN);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, userId.getText().toString())
                    .putExtra(EXTRA_DISPLAY_NAME, name.getText().toString())
                    .putExtra(EXTRA_ACCESS_TOKEN, token.getText().toString()));
            finish();
        });
        form.addView(logIn);
        Button cancel = new Button(this);
        cancel.setId(ID_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        form.addView(cancel);
        setContentView(form);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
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
