/*
 * Builds RSA public keys from a modulus and exponent, and encrypts data in blocks with PKCS#1
 * padding. The hex-string overload parses to BigInteger and passes the two's-complement bytes to
 * the byte overload. rsaEncrypt splits the input into chunks, encrypts each one separately and
 * writes each result at a fixed slot in one output array.
 */
package com.baidu.game.publish.base.net.session.crypto;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static String ALGORITHM = "RSA";

	public static RSAPublicKey buildPublicKey(byte[] modulus, byte[] exponent) {
		RSAPublicKey key = null;
		try {
			KeyFactory factory = KeyFactory.getInstance(ALGORITHM);
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(
					new BigInteger(modulus), new BigInteger(exponent));
			key = (RSAPublicKey) factory.generatePublic(pubKeySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}

		return key;
	}

	public static RSAPublicKey buildPublicKey(String modulus, String exponent) {
		return buildPublicKey(new BigInteger(modulus, 16).toByteArray(),
				new BigInteger(exponent, 16).toByteArray());
	}

	public static byte[] rsaEncrypt(Key key, byte[] originalData) {
		try {
			// 设置公钥加密
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(originalData.length);// 获得加密块加密后块大小
			int leavedSize = originalData.length % blockSize;
			int blocksSize = leavedSize != 0 ? originalData.length / blockSize
					+ 1 : originalData.length / blockSize;
			// Each chunk gets outputSize bytes: with blockSize 117, outputSize 128 and 300 input
			// bytes, 3 chunks (117, 117, 66) give 384 bytes.
			byte[] encryptedData = new byte[outputSize * blocksSize];
			int i = 0;
			// Empty input skips the loop and returns a zero-length array.
			while (originalData.length - i * blockSize > 0) {
				if (originalData.length - i * blockSize > blockSize)
					cipher.doFinal(originalData, i * blockSize, blockSize,
							encryptedData, i * outputSize);
				else
					cipher.doFinal(originalData, i * blockSize,
							originalData.length - i * blockSize, encryptedData,
							i * outputSize);
				i++;
			}
			return encryptedData;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
}
