/*
 * Shows a non-cancelable 150×150 dp loading dialog that is reference counted. Each showLoading
 * increments the count, replaces the text and shows the dialog if it is hidden. Each
 * dismissLoading decrements the count and closes the dialog only at zero. Text set before the view
 * exists is held and applied during inflation.
 */
package com.baidu.game.publish.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class ProgressDialog extends BaseDialog {
    private String message;
    private boolean dismissOnBack = false;
    private TextView messageView;

    public ProgressDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "bdp_loading_dialog_style"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Before onInflateView runs, messageView is null, so the text waits in message.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            this.messageView.setText(message);
        }
    }

    private void setMessage(int messageRes) {
        String message = getContext().getString(messageRes);
        setMessage(message);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        //inflate the content view
        View root = inflater.inflate(ResourceUtils.getLayoutId(getContext(),
                "bdp_dialog_loading"), null);
        messageView = (TextView) root.findViewById(ResourceUtils.getViewId(
                getContext(), "txtDes"));
        // A pending message is applied once and then cleared.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(this.message);
            this.message = null;
        }
        return root;
    }

    @Override
    public void show() {
        super.show();
        // The size is set after super.show, every time the dialog is shown.
        getWindow().setLayout(DeviceInfo.dipToPx(super.context, 150.0F),
                DeviceInfo.dipToPx(super.context, 150.0F));
    }

    @Override
    public void onBackPressed() {
        // Otherwise back is ignored, in line with setCancelable(false) in the constructor.
        if (isDismissOnBack()) {
            dismiss();
        }
    }

    /**
     * Count of showLoading calls not yet matched by dismissLoading, guarded by lock. Example: two
     * shows and one dismiss leave the count at 1 and the dialog visible.
     */
    private int showCount;

    private Object lock = new Object();

    public final void showLoading(String message) {
        synchronized (lock) {
            showCount++;

            if (showCount > 0) {
                // A null or empty message falls back to the default loading string.
                if (TextUtils.isEmpty(message)) {
                    setMessage(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading"));
                } else {
                    setMessage(message);
                }

                if (!isShowing()) {
                    show();
                }
            }
        }
    }

    public final void showLoadingRes(int messageRes) {
        // A resource id of 0 yields null, which gives the default text.
        String message = messageRes != 0 ? getContext().getString(messageRes) : null;
        showLoading(message);
    }

    public final void dismissLoading() {
        synchronized (lock) {
            showCount--;
            // Extra dismiss calls clamp at 0, so the next show counts from 1.
            if (showCount < 0) {
                showCount = 0;
            }
            if (showCount == 0 && isShowing()) {
                dismiss();
            }
        }
    }

    public boolean isDismissOnBack() {
        return dismissOnBack;
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }
}
