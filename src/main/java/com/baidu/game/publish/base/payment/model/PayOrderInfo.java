/*
 * Holds the details of one payment order and carries them between Android components as a
 * Parcelable. Callers fill it through setters or the public fields, and can check the cooperator
 * order serial with isCooperatorOrderSerialValid. writeToParcel flattens every field, and CREATOR
 * rebuilds an instance by reading the same fields back in the same order.
 */
package com.baidu.game.publish.base.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PayOrderInfo extends BasePayModel implements Parcelable {

	// 商品类型
	public interface ProductType {
		int ONETIME = 1; //一次性付费
		int FOREVER = 2; //买断付费
		int SUBS = 4; //订阅付费
	}

	private String cooperatorOrderSerial;
	private String productName;
	private int ratio;
	private long totalPriceCent;
	private String extInfo;
	private String cpUid;
	private String accountId;
	public String productId;
	public String currencyCode;
	public String isPurchaseBaiduGoods;
	/**
	 * Defaults to ProductType.ONETIME, so an order whose type is never set reports 1.
	 */
	public int productType = ProductType.ONETIME;
	// 订阅时长
	private String period;

	public String getCooperatorOrderSerial() {
		return this.cooperatorOrderSerial;
	}

	/**
	 * Accepts a serial only if it is non-empty, at most 128 chars long, and made only of letters,
	 * digits, '-' or '_'; for example "ord_77-A" passes, while "ord 77" fails on the space.
	 * Character.isLetterOrDigit also accepts non-ASCII letters and digits.
	 */
	public boolean isCooperatorOrderSerialValid() {
		if (TextUtils.isEmpty(cooperatorOrderSerial)) {
			return false;
		}

		if (cooperatorOrderSerial.length() > 128) {
			return false;
		}

		for (int ix = 0; ix < cooperatorOrderSerial.length(); ix++) {
			char c = cooperatorOrderSerial.charAt(ix);

			if (!Character.isLetterOrDigit(c) && '-' != c && '_' != c) {
				return false;
			}
		}

		return true;
	}

	public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
		this.cooperatorOrderSerial = cooperatorOrderSerial;

		// Trims surrounding whitespace, so " abc " is stored and later validated as "abc"; null is
		// stored as-is and makes the validity check fail.
		if (cooperatorOrderSerial != null) {
			this.cooperatorOrderSerial = cooperatorOrderSerial.trim();
		}
	}

	public String getAccountId() {
		return this.accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getProductName() {
		return this.productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getRatio() {
		return this.ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public long getTotalPriceCent() {
		return this.totalPriceCent;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public String getExtInfo() {
		return this.extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCpUid() {
		return this.cpUid;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	public String getProductId() {
		return productId;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}


	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back by position, so this write order must match createFromParcel
		// exactly; a new field has to go in at the same position in both methods.
		dest.writeString(cooperatorOrderSerial);
		dest.writeString(productName);
		dest.writeString(productId);
		dest.writeInt(ratio);
		dest.writeLong(totalPriceCent);
		dest.writeString(extInfo);
		dest.writeString(cpUid);
		dest.writeString(isPurchaseBaiduGoods);
		dest.writeInt(productType);
		dest.writeString(period);
		dest.writeString(accountId);
		dest.writeString(currencyCode);
	}

	public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {

		@Override
		public PayOrderInfo createFromParcel(Parcel source) {
			PayOrderInfo record = new PayOrderInfo();
			// Going through the setter means the serial is trimmed again when it is read back.
			record.setCooperatorOrderSerial(source.readString());
			record.setProductName(source.readString());
			record.setProductId(source.readString());
			record.setRatio(source.readInt());
			record.setTotalPriceCent(source.readLong());
			record.setExtInfo(source.readString());
			record.setCpUid(source.readString());
			record.isPurchaseBaiduGoods = source.readString();
			record.setProductType(source.readInt());
			record.setPeriod(source.readString());
			record.setAccountId(source.readString());
			record.setCurrencyCode(source.readString());
			return record;
		}

		@Override
		public PayOrderInfo[] newArray(int size) {
			return new PayOrderInfo[size];
		}
	};
}
