/*
 * Computes the MD5 digest of a byte array, either as 16 raw bytes or as 32 lowercase hex
 * characters.
 */
package com.baidu.game.publish.base.net.session.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static byte[] md5(byte[] data) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
            digester.update(data, 0, data.length);
            return digester.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without an MD5 provider this returns an empty array rather than null, so md5Hex then
            // yields an empty string.
            return new byte[0];
        }
    }
    
    public static String md5Hex(byte[] data) {
        byte[] hash = md5(data);
        if(hash != null) {
            return HexCodec.bytesToHex(hash);
        }
        
        return null;
    }  
}
