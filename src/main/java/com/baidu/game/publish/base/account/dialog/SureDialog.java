/*
 * A one-button message dialog: a title, a content text (phone numbers linked) and a button that
 * shows only when text and a listener are set. It is not cancelable. Its width is the screen's
 * short side less 25dp on each side.
 */
package com.baidu.game.publish.base.account.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

public class SureDialog extends BaseDialog {

    /**
     * Bound from the bdp_dialog_sure layout in onInflateView and null until then.
     */
    private TextView txtTitle;
    private TextView txtContent;
    private TextView btnA;

    /**
     * Display state that only onInflateView reads, so values set after inflation do not reach the
     * views.
     */
    private String title;
    private String content;
    private String buttonText;
    private View.OnClickListener buttonListener;

    public SureDialog(Context context) {
        super(context);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_sure"), null);
        txtTitle=(TextView)view.findViewById(ResourceUtils.getId(context, "txtTitle"));
        txtContent=(TextView)view.findViewById(ResourceUtils.getId(context, "txtContent"));
        btnA=(TextView)view.findViewById(ResourceUtils.getId(context, "btnA"));

        // An empty or null title leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            // The mask is set before setText because TextView applies auto-links when the text is
            // set, so swapping these lines would leave phone numbers unlinked.
            txtContent.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            txtContent.setText(content);

        }

        // Both a non-empty label and a listener are needed; if either is missing, the button keeps
        // the layout's own visibility and gets no click handler.
        if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
            btnA.setText(buttonText);
            btnA.setOnClickListener(buttonListener);
            btnA.setVisibility(View.VISIBLE);
        }

        // Called on every inflate, so neither the back key nor a touch outside cancels the dialog,
        // whatever the caller set before.
        setCancelable(false);
        return view;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Orientation 0 takes the screen width and 1 takes the height, each less twice the
        // padding; for example, a 1080px width at density 3 gives 1080 - 2*75 = 930px.
        int orientation = DeviceInfo.getScreenOrientation(context);
        int horPadding = DeviceInfo.dipToPx(context, 25.0F);
        // Any orientation value other than 0 or 1 leaves width at 0, which is passed to setLayout
        // as is.
        int width = 0;
        if (orientation == 0) {
            width = DeviceInfo.getScreenWidth(context) - horPadding * 2;
        } else if (orientation == 1) {
            width = DeviceInfo.getScreenHeight(context) - horPadding * 2;
        }
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title, float size) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns this so calls can be chained; both values take effect only at the next inflation.
     */
    public SureDialog setButton(String buttonText, View.OnClickListener buttonListener) {
        this.buttonText = buttonText;
        this.buttonListener = buttonListener;
        return this;
    }

}
