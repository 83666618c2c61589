/*
 * The auto-login token the server hands out with each login: its account type, the account id
 * (uid, sent as AccountIDValue), the sign (AutoLoginSign) and an extra field holding the login
 * type, such as "tel" or "google". It travels inside LoginUser, so it is Parcelable. Two tokens
 * are the same when they hold the same account id.
 */
package com.baidu.game.publish.base.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AutoLoginToken implements Parcelable {
    private int type;
    private String uid;
    private String sign;
    private String extra;

    public AutoLoginToken() {
    }

    protected AutoLoginToken(Parcel in) {
        type = in.readInt();
        uid = in.readString();
        sign = in.readString();
        extra = in.readString();
    }

    public static final Creator<AutoLoginToken> CREATOR = new Creator<AutoLoginToken>() {
        @Override
        public AutoLoginToken createFromParcel(Parcel in) {
            return new AutoLoginToken(in);
        }

        @Override
        public AutoLoginToken[] newArray(int size) {
            return new AutoLoginToken[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The AccountID of the token's account, which is its uid.
     */
    public String getAccountId() {
        return uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isSameToken(AutoLoginToken other) {
        return other != null && TextUtils.equals(uid, other.uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(uid);
        dest.writeString(sign);
        dest.writeString(extra);
    }

    @Override
    public String toString() {
        return "AutoLoginToken {type:" + type + ", uid:" + uid + ", extra:" + extra + "}";
    }
}
