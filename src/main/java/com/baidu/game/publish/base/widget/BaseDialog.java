/*
 * Base of the SDK's dialogs. A subclass supplies its content view in onInflateView and binds it in
 * onInitView; the dialog has no title bar. onScreenOrientationChanged is where a subclass sizes its
 * window for the current orientation; it runs each time the dialog is shown.
 */
package com.baidu.game.publish.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public abstract class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected abstract View onInflateView(LayoutInflater inflater);

    protected void onInitView(View contentView) {
    }

    public void onScreenOrientationChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = onInflateView(LayoutInflater.from(getContext()));
        setContentView(contentView);
        onInitView(contentView);
    }

    @Override
    public void show() {
        super.show();
        onScreenOrientationChanged();
    }
}
