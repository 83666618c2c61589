/*
 * Modal dialog that shows the privacy agreement text with agree and disagree buttons, built by a
 * nested builder that collects the content, button labels and listeners before create inflates the
 * layout and binds them. A tap outside does not dismiss it, and the back key dismisses it and
 * finishes the host activity when the context is an Activity.
 */
package com.baidu.game.publish.agreement.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;

public class PrivacyAgreementDialog extends Dialog {

	public PrivacyAgreementDialog(Context context, int theme) {
		super(context, theme);
		this.setCanceledOnTouchOutside(false);
	}

	public static class PrivacyAgreementDialogBuilder {

		private Context context;

		private String title;
		private SpannableStringBuilder content;
		private String positiveText;
		private String negativeText;
		private View contentView;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public PrivacyAgreementDialogBuilder(Context context) {
			this.context = context;
		}

		public PrivacyAgreementDialogBuilder setContent(SpannableStringBuilder content) {
			this.content = content;
			return this;
		}

		/**
		 * getText returns a CharSequence, and the cast holds only for a plain, unstyled string
		 * resource; a styled one would throw ClassCastException. The same applies to the negative
		 * button.
		 */
		public PrivacyAgreementDialogBuilder setPositiveButton(int positiveStringId, OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveStringId);
			this.positiveListener = listener;
			return this;
		}

		public PrivacyAgreementDialogBuilder setNegativeButton(int negativeStringId, OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeStringId);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog and inflates a new layout. A button whose text was never
		 * set is hidden, and one with text but no listener shows but does nothing on tap. Taps
		 * pass the created dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, which
		 * has to dismiss the dialog itself.
		 */
		public PrivacyAgreementDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));

			// 设置dialog的标题
			View layout = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_privacy_agreement_dialog"), null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_title"))).setText(title);

			// 设置positive按钮
			if (positiveText != null) {
				((TextView) layout
						.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_positive_textview")))
								.setText(positiveText);
				if (positiveListener != null) {
					((TextView) layout.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_positive_textview")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_positive_textview"))
						.setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeText != null) {
				((TextView) layout
						.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_negative_textview")))
								.setText(negativeText);
				if (negativeListener != null) {
					((TextView) layout.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_negative_textview")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_negative_textview"))
						.setVisibility(View.GONE);
			}

			// set the content message
			if (content != null) {
				// LinkMovementMethod is what lets ClickableSpans in the content respond to taps,
				// and the transparent highlight hides the selection colour on a tapped link.
				TextView textView = ((TextView) layout
						.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_content")));
				textView.setText(content);
				textView.setHighlightColor(ResourceUtils.getColor(context, "bdp_transparent"));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_content"))).removeAllViews();
				((LinearLayout) layout.findViewById(ResourceUtils.getViewId(context, "bdp_piv_agreement_content"))).addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}

			dialog.setOnKeyListener(new DialogBackKeyListener(context));

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 处理自定义Dialog没有回调onBackPressed,
		 */
		private class DialogBackKeyListener implements OnKeyListener {

			private Context mContext;

			public DialogBackKeyListener(Context context) {
				mContext = context;
			}

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key code is tested, not the action, so this runs for each back key
				// event delivered. Back is consumed whatever the context, but dismissal and finish
				// happen only for an Activity context.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mContext instanceof Activity) {
						if (dialog != null) {
							dialog.dismiss();
						}
						((Activity) mContext).finish();
					}
					return true;
				}
				return false;
			}
		}
	}


}
