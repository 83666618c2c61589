/*
 * Carries the game's app ID and app key along with its start-up options (domain, orientation, run
 * mode, ads, gray mode and splash), each with a default, and can be sent across components as a
 * Parcelable. writeToParcel and CREATOR must use the same field order and encodings: appID,
 * appKey, then six ints. Enum fields are written as 0 or 1, and booleans as 1 for true and 0 for
 * false.
 */
package com.baidu.game.publish.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏应用调用SDK
 * 时配置SDK的一些参数，包括：<br/>
 * 1、SDK的运行模式<br/>
 * 2、Domain<br/>
 * 3、屏幕方向
 */
public final class BDGameSDKSetting implements Parcelable, PlatformMarker {
	/**
	 * appID and appKey have no defaults, so a new instance holds 0 and null until they are set.
	 */
	private long appID;
	private String appKey;

	/**
	 * 屏幕方向，默认是LANDSCAPE
	 */
	private Orientation orientation = Orientation.LANDSCAPE;

	/**
	 * SDK运行域，默认是RELEASE
	 */
	private Domain domain = Domain.RELEASE;

	/**
	 * SDK运行的模式，默认是ONLINE
	 */
	private SDKMode mode = SDKMode.ONLINE;

	/**
	 * 控制sdk是否展示广告默认为false
	 */
	private boolean enableAds = false;

	/**
	 * 灰度模式，默认是关闭
	 */
	private boolean grayMode;

	/**
	 * 是否展示闪屏,默认展示
	 */
	private boolean isShowSplash = true;

	/**
	 * 返回百度游戏的唯一ID
	 *
	 * @return
	 */
	public long getAppID() {
		return this.appID;
	}

	/**
	 * 设置百度游戏的唯一ID
	 *
	 * @param appID
	 *            申请百度游戏账号后获得
	 */
	public void setAppID(long appID) {
		this.appID = appID;
	}

	/**
	 * 返回百度游戏的验证加密KeY
	 *
	 * @return
	 */
	public String getAppKey() {
		return this.appKey;
	}

	/**
	 * 设置百度游戏的验证加密KeY
	 *
	 * @param appKey
	 *            申请百度游戏账号后获得
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * SDK运行域。默认RELEASE
	 *
	 * @return SDK运行域
	 */
	public Domain getDomain() {
		return this.domain;
	}

	/**
	 * 设置SDK的运行域.
	 *
	 * @param sdkDomain
	 *            SDK运行域
	 */
	public void setDomain(Domain sdkDomain) {
		this.domain = sdkDomain;
	}

	/**
	 * 获取屏幕方向
	 *
	 * @return
	 */
	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * 设置屏幕方向。
	 *
	 * @param orientation
	 *            横屏或竖屏
	 */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * 获取SDK运行模式。
	 *
	 * @return
	 */
	public SDKMode getMode() {
		return mode;
	}

	/**
	 * 设置SDK运行模式。
	 *
	 * @param mode
	 *            SDK运行模式
	 */
	public void setMode(SDKMode mode) {
		this.mode = mode;
	}

	public boolean isEnableAds() {
		return enableAds;
	}

	public void setEnableAds(boolean enableAds) {
		this.enableAds = enableAds;
	}

	/**
	 * 设置灰度模式
	 *
	 * @param grayMode
	 *            true 打开灰度模式 false，关闭
	 */
	public void setGrayMode(boolean grayMode) {
		this.grayMode = grayMode;
	}

	/**
	 * 获取灰度模式，true打开，false关闭
	 *
	 * @return true打开，false关闭
	 */
	public boolean isGrayMode() {
		return grayMode;
	}

	/**
	 * 返回是否展示闪屏
	 *
	 * @return true 展示闪屏 false 不展示闪屏
	 */
	public boolean isShowSplash() {
		return isShowSplash;
	}

	public void setShowSplash(boolean showSplash) {
		isShowSplash = showSplash;
	}

	/**
	 * SDK运行模式
	 * <p>
	 * 1、ONLINE：联网模式<br/>
	 * 2、WEAK_LINE：弱联网模式<br/>
	 * </p>
	 */
	public enum SDKMode {
		/**
		 * 联网模式
		 */
		ONLINE,
		/**
		 * 弱联网模式
		 */
		WEAK_LINE;
	}

	public enum Orientation {
		/**
		 * 竖屏
		 */
		PORTRAIT,

		/**
		 * 横屏
		 */
		LANDSCAPE;
	}

	public enum Domain {
		/**
		 * 正式模式
		 */
		RELEASE,
		/**
		 * 调试模式
		 */
		DEBUG;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.appID);
		dest.writeString(this.appKey);
		// Domain, orientation and mode are each reduced to one int: 0 for DEBUG, PORTRAIT or
		// ONLINE, and 1 for any other value, including null. A null field is therefore read back
		// as RELEASE, LANDSCAPE or WEAK_LINE.
		dest.writeInt(Domain.DEBUG.equals(this.domain) ? 0 : 1);
		dest.writeInt(Orientation.PORTRAIT.equals(this.orientation) ? 0 : 1);
		dest.writeInt(SDKMode.ONLINE.equals(this.mode) ? 0 : 1);
		dest.writeInt(this.enableAds ? 1 : 0);
		dest.writeInt(this.grayMode ? 1 : 0);
		dest.writeInt(this.isShowSplash ? 1 : 0);
	}

	/**
	 * Rebuilds a setting by reading values in exactly the order writeToParcel wrote them, so a new
	 * field must be appended to both methods at the same position.
	 */
	public static final Parcelable.Creator<BDGameSDKSetting> CREATOR = new Parcelable.Creator<BDGameSDKSetting>() {

		@Override
		public BDGameSDKSetting createFromParcel(Parcel source) {

			BDGameSDKSetting result = new BDGameSDKSetting();

			result.setAppID(source.readLong());
			result.setAppKey(source.readString());
			// Only 0 maps to the first choice; any other int gives RELEASE, LANDSCAPE or
			// WEAK_LINE, matching the 0/1 encoding in writeToParcel.
			result.setDomain(source.readInt() == 0 ? Domain.DEBUG : Domain.RELEASE);
			result.setOrientation(source.readInt() == 0 ? Orientation.PORTRAIT : Orientation.LANDSCAPE);
			result.setMode(source.readInt() == 0 ? SDKMode.ONLINE : SDKMode.WEAK_LINE);
			// Booleans come back true only for exactly 1, so any other stored int reads as false.
			result.setEnableAds(source.readInt() == 1 ? true : false);
			result.setGrayMode(source.readInt() == 1 ? true : false);
			result.setShowSplash(source.readInt() == 1 ? true : false);

			return result;
		}

		@Override
		public BDGameSDKSetting[] newArray(int size) {
			return new BDGameSDKSetting[size];
		}

	};
}
