/*
 * Lazily builds an RSA public key from a stored string and caches it in an instance field.
 * saveKeyString clears that cache, so the next getPublicKey call rebuilds the key from the newly
 * stored string.
 */
package com.baidu.game.publish.base.session.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.net.session.crypto.RsaCipher;
import com.baidu.game.publish.base.utils.AppInfo;

import java.security.interfaces.RSAPublicKey;

public class RsaKeyCache {
	private RSAPublicKey publicKey;

	private static String loadStoredKeyString(Context context) {
		return AppInfo.getRsaKeyModulus(context);
	}

	public RSAPublicKey getPublicKey(Context context) {
		if (publicKey != null) {
			return publicKey;
		}

		// Falls back to the built-in string when nothing is stored, whether the stored value is
		// null or empty.
		String modulus = loadStoredKeyString(context);
		if (TextUtils.isEmpty(modulus)) {
			modulus = "897BC3F618C3E9E17EB4FA64F8BD67AAB94314297B57BF1A2081606F0040C7285BCF1C47F5F344C36D0FE2B2320DCF595EDA59703BC3649DFBE0F53FED341885";
		}
		publicKey = RsaCipher.buildPublicKey(modulus, "10001");
		return publicKey;
	}

	public void saveKeyString(Context context, String modulus) {
		publicKey = null;
		AppInfo.setRsaKeyModulus(context, modulus);
	}
}
