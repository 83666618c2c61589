/*
 * Shows a non-cancelable dialog with three age tiers as tappable tiles, lets the user pick one,
 * and sends the chosen tier's age value through GooglePayActionFactory.setPayAgeLimit.
 * onInflateView wires the ok and cancel buttons, and onInitView builds the tiles from ageAmounts;
 * tapping a tile sets mainAge and enables ok. Both buttons end by calling the caller's listener
 * and dismissing the dialog. The ok button does so only after the request's callback returns, with
 * a progress dialog shown in the meantime.
 */
package com.baidu.game.publish.pay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;
import com.baidu.game.publish.base.widget.ProgressDialog;
import com.baidu.game.publish.pay.action.GooglePayActionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayChoseAgeLimitDialog extends BaseDialog {
	private View ok;
	private View cancel;
	private View.OnClickListener listener;
	private List<View> ageViews;
	/**
	 * The list order matters: each tile's tag is its index here, and that index is used to read
	 * the tier back when the tile is tapped.
	 */
	private final List<AgeAmount> ageAmounts = Arrays.asList(
			new AgeAmount("14", "16歳未満", "１ヶ月\n5000円以下"),
			new AgeAmount("18", "16歳以上\n20歳未満", "１ヶ月\n2000円以下"),
			new AgeAmount("22", "20歳以上", "制限なし"));

	/**
	 * Null until a tile is tapped; ok stays disabled until then.
	 */
	private AgeAmount mainAge;

	private class AgeAmount {
		String age;
		String ageDesc;
		String amountDesc;

		public AgeAmount(String age, String ageDesc, String amountDesc) {
			this.age = age;
			this.ageDesc = ageDesc;
			this.amountDesc = amountDesc;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getAgeDesc() {
			return ageDesc;
		}

		public void setAgeDesc(String ageDesc) {
			this.ageDesc = ageDesc;
		}

		public String getAmountDesc() {
			return amountDesc;
		}

		public void setAmountDesc(String amountDesc) {
			this.amountDesc = amountDesc;
		}
	}

	public PayChoseAgeLimitDialog(Context context, View.OnClickListener listener) {
		super(context);
		// Back press and outside touches can't close the dialog, so the listener is only reached
		// through ok or cancel.
		setCancelable(false);
		this.listener = listener;
	}

	@Override protected View onInflateView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(
				ResourceUtils.getLayout(context, "bdp_paycenter_chose_age"),
				null);
		ok = view
				.findViewById(ResourceUtils.getId(context, "age_button_ok"));
		cancel = view.findViewById(
				ResourceUtils.getId(context, "age_button_cancel"));
		// Starts disabled with a gray background; the tile click handler enables it and switches
		// it to blue.
		ok.setEnabled(false);
		ok.setBackgroundResource(ResourceUtils.getDrawable(context,
				"bdp_btn_gray_radius_22"));
		ok.setOnClickListener((View view1) -> {
			// Guards against a click with no selection, although ok stays disabled until a
			// selection exists.
			if (mainAge == null) {
				return;
			}

			final ProgressDialog loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(null);
			loadingDialog.show();

			GooglePayActionFactory.setPayAgeLimit(context, mainAge.getAge(),
					new ResultCallback<String>() {
						@Override public void onCallback(int resultCode,
								String message, String result) {
							// 不管操作成功还是失败，都回调 listener 并关闭
							loadingDialog.dismiss();
							listener.onClick(view1);
							dismiss();
						}
					});

		});
		cancel.setOnClickListener((View view12) -> {
			listener.onClick(view12);
			dismiss();
		});
		return view;
	}

	@Override protected void onInitView(View contentView) {
		super.onInitView(contentView);

		LinearLayout ageItem = (LinearLayout) contentView.findViewById(
				ResourceUtils.getId(context, "teenage_age_item"));
		// Clears whatever children the layout already holds, so only the generated tiles remain.
		ageItem.removeAllViews();
		ageViews = new ArrayList<>();

		for (int i = 0; i < ageAmounts.size(); i++) {
			AgeAmount ageAmount = ageAmounts.get(i);
			View ageViewItem = LayoutInflater.from(context).inflate(
					ResourceUtils.getLayout(context,
							"bdp_paycenter_chose_age_item"), null);
			TextView ageText = (TextView) ageViewItem.findViewById(
					ResourceUtils.getId(context, "age_field"));
			TextView amount = (TextView) ageViewItem.findViewById(
					ResourceUtils.getId(context, "amount_field"));
			ageText.setText(ageAmount.getAgeDesc());
			amount.setText(ageAmount.getAmountDesc());
			ageItem.addView(ageViewItem);
			ageViews.add(ageViewItem);
			// The item was inflated with a null root, so it only gets LinearLayout.LayoutParams
			// from the addView above; reading them before addView would give null, and the cast
			// below relies on this.
			ViewGroup.LayoutParams layoutParams = ageViewItem.getLayoutParams();
			layoutParams.width = DeviceInfo.dipToPx(context, 88.0F);
			ageViewItem.setLayoutParams(layoutParams);

			ageViewItem.setTag(i);
			// Adds a right margin to all but the last tile, so three tiles get two 10dp gaps.
			if (i != ageAmounts.size() - 1) {
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) ageViewItem
						.getLayoutParams();
				layoutParam.rightMargin = DeviceInfo.dipToPx(context, 10.0F);
				ageViewItem.setLayoutParams(layoutParam);
			}

			ageViewItem.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Restyles every tile on each tap: the tapped one gets the blue border and
					// text, and all others are reset to a white border and gray text, so exactly
					// one looks selected.
					for (View presetAgeView : ageViews) {
						TextView ageTv = (TextView) presetAgeView
								.findViewById(ResourceUtils
										.getId(context, "age_field"));
						TextView amountTv = (TextView) presetAgeView
								.findViewById(ResourceUtils
										.getId(context, "amount_field"));

						if (presetAgeView == v) {
							presetAgeView.setBackgroundResource(
									ResourceUtils.getDrawable(context,
											"bdp_shape_blue_border_radius_8"));
							ageTv.setTextColor(0xff545DFF);
							amountTv.setTextColor(0xff545DFF);

							mainAge = ageAmounts.get((Integer) v.getTag());

							ok.setEnabled(true);
							ok.setBackgroundResource(ResourceUtils.getDrawable(
									context, "bdp_btn_blue_radius_22"));

						} else {
							presetAgeView.setBackgroundResource(
									ResourceUtils.getDrawable(context,
											"bdp_shape_white_border_radius_8"));
							ageTv.setTextColor(0xff222222);
							amountTv.setTextColor(0xff888888);
						}
						v.setEnabled(true);
					}
				}
			});
		}
	}
}
