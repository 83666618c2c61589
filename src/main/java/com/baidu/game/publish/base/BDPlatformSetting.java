/*
 * Holds platform start-up values (app ID, key, server domain, orientation, channel, account type
 * and run mode) and passes them between components as a Parcelable. The writer and CREATOR share
 * one field order: appID, appKey, domain, orientation, channelId, accountType, mode.
 */
package com.baidu.game.publish.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 百度游戏平台初始化的设置类，用于设置：调用的模式/平台
 */
public final class BDPlatformSetting implements Parcelable {
	private long appID;
	private int accountType;
	private String appKey;

	/**
	 * 当前版本使用的服务器域，默认是DOMAIN_ONLINE<br/>
	 */
	private ServerDomain domain = ServerDomain.DOMAIN_ONLINE;

	private String channelId;

	/**
	 * Defaults to 0, and setOrientation keeps this field at one of 0, 1 or 4.
	 */
	private int orientation = 0;
	/**
	 * SDK运行的模式，默认是ONLINE
	 */
	private BDGameSDKSetting.SDKMode mode = BDGameSDKSetting.SDKMode.ONLINE;

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.appID);
		dest.writeString(this.appKey);
		// Unlike BDGameSDKSetting, the debug domain and WEAK_LINE mode are written as 1, and every
		// other value, null included, is written as 0.
		dest.writeInt(this.domain == ServerDomain.DOMAIN_DEBUG ? 1 : 0);
		dest.writeInt(this.orientation);
		dest.writeString(this.channelId);
		dest.writeInt(this.accountType);
		dest.writeInt(this.mode == BDGameSDKSetting.SDKMode.WEAK_LINE ? 1 : 0);
	}

	public static final Parcelable.Creator<BDPlatformSetting> CREATOR = new Parcelable.Creator<BDPlatformSetting>() {

		@Override
		public BDPlatformSetting createFromParcel(Parcel source) {

			BDPlatformSetting result = new BDPlatformSetting();

			result.setAppID(source.readLong());
			result.setAppKey(source.readString());
			// Only 1 gives DOMAIN_DEBUG; any other int gives DOMAIN_ONLINE, and the mode read
			// below follows the same rule.
			result.setDomain(source.readInt() == 1 ? ServerDomain.DOMAIN_DEBUG : ServerDomain.DOMAIN_ONLINE);
			// Goes through setOrientation, so a stored value other than 0, 1 or 4 leaves the new
			// object at its default of 0.
			result.setOrientation(source.readInt());
			result.setChannelId(source.readString());
			result.setAccountType(source.readInt());
			result.setMode(source.readInt() == 1 ? BDGameSDKSetting.SDKMode.WEAK_LINE : BDGameSDKSetting.SDKMode.ONLINE);
			return result;
		}

		@Override
		public BDPlatformSetting[] newArray(int size) {
			return new BDPlatformSetting[size];
		}

	};

	/**
	 * @return the mode
	 */
	public BDGameSDKSetting.SDKMode getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(BDGameSDKSetting.SDKMode mode) {
		this.mode = mode;
	}

	/**
	 * SDK运行域
	 */
	public static enum ServerDomain {
		/**
		 * 线上正式服务器
		 */
		DOMAIN_ONLINE,
		/**
		 * 线下domain服务器
		 */
		DOMAIN_DEBUG;
	}

	/**
	 * @return the domain
	 */
	public ServerDomain getDomain() {
		return domain;
	}

	/**
	 * @param domain
	 *            the domain to set
	 */
	public void setDomain(ServerDomain domain) {
		this.domain = domain;
	}

	/**
	 * @param appID
	 *            the appID to set
	 */
	public void setAppID(long appID) {
		this.appID = appID;
	}

	/**
	 * @param appKey
	 *            the appKey to set
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public long getAppID() {
		return appID;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getOrientation() {
		return orientation;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	/**
	 * 设置屏幕方向，只接受0、1、4，其他值忽略
	 *
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		// Any other value is dropped silently and the previous orientation is kept; for example,
		// setOrientation(2) after setOrientation(1) leaves 1.
		if (orientation == 0 || orientation == 1 || orientation == 4) {
			this.orientation = orientation;
		}
	}
}
