/*
 * Stand-in for AIHelp's support screens: a plain page naming the screen that was asked for.
 */
package net.aihelp.init;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class AIHelpScreenActivity extends Activity {

    public static final String EXTRA_SCREEN = "aihelp_screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        Log.i("AIHelpSupport", "screen " + screen);
        TextView view = new TextView(this);
        view.setText("AIHelp: " + screen);
        setContentView(view);
    }
}
