/*
 * Wraps AesCipher's IV-and-key overload, passing one constant string as both key and IV. Converts
 * UTF-8 text to lowercase hex or raw ciphertext and back. Any failure gives null, or an empty
 * array for encryptToBytes.
 */
package com.baidu.game.publish.base.net.session.crypto;

/**
 * 用固定的密钥和初始化向量对字符串进行AES加解密.
 */
public class AesStringCipher {
	public static String encryptString(String s) {
		try{
			return HexCodec.bytesToHex(AesCipher.encryptAes("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", s.getBytes("utf-8")));
		}catch(Exception e){
			return null;
		}
	}
	
	public static String decryptString(String s) {
		// Hex parsing runs outside the try, so odd-length or non-hex input throws instead of
		// returning null.
		byte[] encryptedBytes = HexCodec.hexToBytes(s);
		try{
			byte[] origin = AesCipher.decryptAes("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", encryptedBytes);
			return new String(origin, "utf-8");
		}catch(Exception e){
			return null;
		}
	}
	
	public static byte[] encryptToBytes(String s) {
		try{
			return AesCipher.encryptAes("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", s.getBytes("utf-8"));
		}catch(Exception e){
			return new byte[0];
		}
	}
	
	public static String decryptToString(byte[] encryptedBytes) {
		try{
			byte[] origin = AesCipher.decryptAes("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", encryptedBytes);
			return new String(origin, "utf-8");
		}catch(Exception e){
			return null;
		}
	}
}
