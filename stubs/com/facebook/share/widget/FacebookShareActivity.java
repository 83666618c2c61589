/*
 * Stand-in for the Facebook share screen: shows what is shared and lets the user (in tests, the test)
 * post it, with an optional post id, or cancel. The result Intent carries EXTRA_POST_ID (a test may
 * also put EXTRA_ERROR); ShareDialog reads it back.
 */
package com.facebook.share.widget;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.baidu.game.publish.stub.StubFormActivity;

public class FacebookShareActivity extends StubFormActivity {

    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";
    static final String EXTRA_LINK = "link";
    static final String EXTRA_PHOTO_COUNT = "photo_count";

    /** View ids of the screen, for a test to use it. */
    public static final int ID_POST_ID = 0x7f0a0021;
    public static final int ID_POST = 0x7f0a0022;
    public static final int ID_CANCEL = 0x7f0a0023;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra(EXTRA_LINK);
        int photos = getIntent().getIntExtra(EXTRA_PHOTO_COUNT, 0);
        Log.i(ShareDialog.TAG, "share screen link=" + link + " photos=" + photos);
        TextView content = new TextView(this);
        content.setText(link != null ? link : photos + " photo(s)");
        form.addView(content);
        field(ID_POST_ID, EXTRA_POST_ID, "Post id");
        buttons(ID_POST, "Post", ID_CANCEL);
    }
}
