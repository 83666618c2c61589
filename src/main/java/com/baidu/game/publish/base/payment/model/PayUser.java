/*
 * Payment user credentials built from a LoginUser and passed between components as a Parcelable.
 * fromLoginUser is the only public way to create one. CREATOR rebuilds an instance by reading
 * account id, access token and uid in the order writeToParcel wrote them.
 */
package com.baidu.game.publish.base.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.game.publish.base.account.LoginUser;

public class PayUser implements Parcelable {

	private PayUser() {
	}

	private String accessToken;
	private String uid;
	private String accountId;

	public static PayUser fromLoginUser(LoginUser loginUser) {
		PayUser payUser = new PayUser();
		// Maps the getters as written: account name to account id, display name to access token,
		// and local account name to uid. loginUser must be non-null.
		payUser.setAccountId(loginUser.getAccountName());
		payUser.setAccessToken(loginUser.getDisplayName());
		payUser.setUid(loginUser.getLocalAccountName());
		return payUser;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay identical to the reads in createFromParcel.
		dest.writeString(accountId);
		dest.writeString(accessToken);
		dest.writeString(uid);
	}

	public static final Creator<PayUser> CREATOR = new Creator<PayUser>() {

		@Override
		public PayUser createFromParcel(Parcel source) {
			PayUser payUser = new PayUser();
			payUser.setAccountId(source.readString());
			payUser.setAccessToken(source.readString());
			payUser.setUid(source.readString());
			return payUser;
		}

		@Override
		public PayUser[] newArray(int size) {
			return new PayUser[size];
		}
	};
}
