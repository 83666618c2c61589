/*
 * Common Activity base of the SDK's own screens (BaseActivity, ChangePasswordActivity).
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;

public class ActivityCore extends Activity {
}
