package com.baidu.game.publish.base.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.game.publish.base.account.LoginUser;

public class PayUser implements Parcelable {

	private PayUser() {
	}

	private String uid;
	private String accountId;
	private String accessToken;

	public static PayUser fromLoginUser(LoginUser loginUser) {
		PayUser payUser = new PayUser();
		payUser.setAccountId(loginUser.getAccountName());
		payUser.setAccessToken(loginUser.getDisplayName());
		payUser.setUid(loginUser.getLocalAccountName());
		return payUser;
	}

	public void setUid(String uid) {
		this.accountId = uid;
	}

	public void setAccountId(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessToken(String uid) {
		this.uid = uid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accessToken);
		dest.writeString(uid);
		dest.writeString(accountId);
	}

	public static final Creator<PayUser> CREATOR = new Creator<PayUser>() {

		@Override
		public PayUser createFromParcel(Parcel source) {
			PayUser loginUser = new PayUser();
			loginUser.setAccountId(source.readString());
			loginUser.setAccessToken(source.readString());
			loginUser.setUid(source.readString());
			return loginUser;
		}

		@Override
		public PayUser[] newArray(int size) {
			return new PayUser[size];
		}
	};
}
