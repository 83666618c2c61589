/*
 * A message dialog with up to two buttons (layout bdp_dialog_alert). A button shows only once its
 * text and listener are set; its listener gets the clicked button and decides itself whether to
 * dismiss the dialog.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;

public class AlertDialogView extends BaseDialog {

    private String message;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;

    public AlertDialogView(Context context) {
        super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_alert"), null);
        TextView messageView = (TextView) root.findViewById(ResourceUtils.getId(context, "bdp_alert_message"));
        messageView.setText(message);
        bindButton((TextView) root.findViewById(ResourceUtils.getId(context, "bdp_alert_positive")),
                positiveText, positiveListener);
        bindButton((TextView) root.findViewById(ResourceUtils.getId(context, "bdp_alert_negative")),
                negativeText, negativeListener);
        return root;
    }

    private void bindButton(TextView button, String text, View.OnClickListener listener) {
        if (text != null && listener != null) {
            button.setText(text);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
