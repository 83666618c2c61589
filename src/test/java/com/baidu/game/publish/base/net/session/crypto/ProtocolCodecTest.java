package com.baidu.game.publish.base.net.session.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

/** The codecs that the protocol puts on the wire, checked against the JDK's own. */
public class ProtocolCodecTest {

    @Test
    public void configCodecIsStandardBase64ForEveryPadding() {
        for (String s : new String[] {"", "a", "ab", "abc", "abcd", "{\"ID\":54}"}) {
            byte[] data = s.getBytes(StandardCharsets.UTF_8);
            String encoded = ConfigCodec.encodeToString(data);
            assertEquals(Base64.getEncoder().encodeToString(data), encoded);
            assertArrayEquals(data, ConfigCodec.decode(encoded.getBytes(StandardCharsets.US_ASCII)));
        }
    }

    @Test
    public void aesSessionKeyRoundTripsAndIsCbcWithTheKeyAsIv() throws Exception {
        byte[] key = AesCipher.generateAesKey();
        byte[] plain = "{\"AccessToken\":\"t\"}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesCipher.encryptAes(key, plain);
        assertArrayEquals(plain, AesCipher.decryptAes(key, sealed));
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.IvParameterSpec(key));
        assertArrayEquals(plain, jdk.doFinal(sealed));
    }
}
