/*
 * Shared form of the stand-in sign-in and share screens (FacebookLoginActivity, GoogleSignInActivity,
 * LineAuthActivity, TwitterAuthActivity, FacebookShareActivity): a column of text fields, each given
 * back under its extra in the result Intent when the user (in tests, the test) taps the confirm
 * button, and a cancel button that, like Back, finishes with RESULT_CANCELED and cancelResult().
 */
package com.baidu.game.publish.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StubFormActivity extends Activity {

    protected LinearLayout form;
    private final Map<String, EditText> fields = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        setContentView(form);
    }

    /** Adds a text field with the view id and hint; its text goes back under the extra. */
    protected void field(int id, String extra, String hint) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        form.addView(field);
        fields.put(extra, field);
    }

    /** Adds the confirm button (returning RESULT_OK with the fields' texts) and the cancel button. */
    protected void buttons(int confirmId, String confirm, int cancelId) {
        Button ok = button(confirmId, confirm);
        ok.setOnClickListener(v -> {
            Intent result = new Intent();
            for (Map.Entry<String, EditText> field : fields.entrySet()) {
                result.putExtra(field.getKey(), field.getValue().getText().toString());
            }
            setResult(RESULT_OK, result);
            finish();
        });
        button(cancelId, "Cancel").setOnClickListener(v -> onBackPressed());
    }

    private Button button(int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        form.addView(button);
        return button;
    }

    /** The result Intent of a cancelled form (none by default). */
    protected Intent cancelResult() {
        return null;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, cancelResult());
        finish();
    }
}
