/*
 * Stand-in for Google sign-in's own sign-in screen: a small form where the user (in tests, the
 * test) enters the account id, display name and ID token and signs in, or cancels. The result
 * Intent carries what was entered (extras EXTRA_*); a cancel returns status 12501.
 * GoogleSignIn.getSignedInAccountFromIntent reads it back.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GoogleSignInActivity extends Activity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_ACCOUNT_ID = 0x7f0a0001;
    public static final int ID_DISPLAY_NAME = 0x7f0a0002;
    public static final int ID_ID_TOKEN = 0x7f0a0003;
    public static final int ID_SIGN_IN = 0x7f0a0004;
    public static final int ID_CANCEL = 0x7f0a0005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(GoogleSignIn.TAG, "sign-in screen for serverClientId="
                + getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText id = field(form, ID_ACCOUNT_ID, "Google account id");
        final EditText name = field(form, ID_DISPLAY_NAME, "Display name");
        final EditText token = field(form, ID_ID_TOKEN, "ID token");
        Button signIn = new Button(this);
        signIn.setId(ID_SIGN_IN);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, id.getText().toString())
                    .putExtra(EXTRA_DISPLAY_NAME, name.getText().toString())
                    .putExtra(EXTRA_ID_TOKEN, token.getText().toString()));
            finish();
        });
        form.addView(signIn);
        Button cancel = new Button(this);
        cancel.setId(ID_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        form.addView(cancel);
        setContentView(form);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, 12501)
                .putExtra(EXTRA_STATUS_MESSAGE, "sign-in cancelled"));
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
