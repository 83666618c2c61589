/*
 * Turns a string into a short key: the MD5 digest of its default-charset bytes, read as a signed
 * number, made non-negative and written in base 36, which gives at most 25 characters.
 */
package com.baidu.game.publish.base.imageloader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5KeyGenerator implements KeyGenerator{

    private byte[] md5(byte[] data){
        byte[] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }


    @Override
    public String generate(String key) {
        byte[] hash = md5(key.getBytes());
        BigInteger bi = new BigInteger(hash);
        return bi.abs().toString(36);
    }
}
