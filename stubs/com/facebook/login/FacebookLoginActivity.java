/*
 * Stand-in for the Facebook SDK's own login screen: a small form where the user (in tests, the
 * test) enters the user id, name and access token and logs in, or cancels. The result Intent
 * carries what was entered (extras EXTRA_*; a test may also put EXTRA_ERROR, with
 * EXTRA_AUTHORIZATION_ERROR for a refused login). LoginManager reads it back.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookLoginActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_AUTHORIZATION_ERROR = "authorization_error";
    static final String EXTRA_PERMISSIONS = "permissions";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_USER_ID = 0x7f0a0011;
    public static final int ID_NAME = 0x7f0a0012;
    public static final int ID_ACCESS_TOKEN = 0x7f0a0013;
    public static final int ID_LOG_IN = 0x7f0a0014;
    public static final int ID_CANCEL = 0x7f0a0015;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LoginManager.TAG, "login screen for permissions="
                + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText userId = field(form, ID_USER_ID, "Facebook user id");
        final EditText name = field(form, ID_NAME, "Name");
        final EditText token = field(form, ID_ACCESS_TOKEN, "Access token");
        Button logIn = new Button(this);
        logIn.setId(ID_LOG_IN);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, userId.getText().toString())
                    .putExtra(EXTRA_NAME, name.getText().toString())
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
