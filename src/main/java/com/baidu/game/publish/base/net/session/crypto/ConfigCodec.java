/*
 * Encodes bytes to standard Base64 with '=' padding and decodes it back, using ENCODE_TABLE as the
 * 64-character alphabet and DECODE_TABLE as its reverse lookup. encode converts full 3-byte groups
 * in a loop, then writes a 1- or 2-byte remainder as a padded final quartet. decode first drops
 * every character that is neither in the alphabet nor '=' and sizes the output from the padding.
 * It then decodes all quartets but the last, and decodes the last one according to its padding.
 */
package com.baidu.game.publish.base.net.session.crypto;

import java.io.UnsupportedEncodingException;

/**
 * 标准base64编解码, 使用base64字符表, 不足部分以等号补齐.
 */
public class ConfigCodec {
    private static final byte[] ENCODE_TABLE = {
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I',
            (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R',
            (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z',
            (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
            (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
            (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };

    /**
     * Indexed by ASCII code; entries stay -1 for characters outside the alphabet, and
     * isValidBase64Char uses that to reject them.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++)
            DECODE_TABLE[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++)
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        for (int i = '0'; i <= '9'; i++)
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }
    
    public static byte[] encode(byte[] data) {
        byte[] encodedData;
        // len is the count of leftover bytes. Every 3 input bytes, and any partial group, take 4
        // output bytes: 5 bytes give 4*(1+1) = 8.
        int len = data.length % 3;
        if (len == 0) {
            encodedData = new byte[4 * data.length / 3];
        } else {
            encodedData = new byte[4 * (data.length / 3 + 1)];
        }

        // Each 24-bit group is split into four 6-bit indexes; & 0xff first turns the signed bytes
        // into 0..255.
        for (int i = 0, j = 0; i < data.length - len; i += 3, j += 4) {
            int d0 = data[i] & 0xff;
            int d1 = data[i + 1] & 0xff;
            int d2 = data[i + 2] & 0xff;
            encodedData[j] = ENCODE_TABLE[(d0 >>> 2) & 0x3f];
            encodedData[j + 1] = ENCODE_TABLE[(d0 << 4 | d1 >>> 4) & 0x3f];
            encodedData[j + 2] = ENCODE_TABLE[(d1 << 2 | d2 >>> 6) & 0x3f];
            encodedData[j + 3] = ENCODE_TABLE[d2 & 0x3f];
        }

        switch (len) {
            case 1:
                int d0 = data[data.length - 1] & 0xff;
                encodedData[encodedData.length - 4] = ENCODE_TABLE[(d0 >>> 2) & 0x3f];
                encodedData[encodedData.length - 3] = ENCODE_TABLE[(d0 << 4) & 0x3f];
                encodedData[encodedData.length - 2] = '=';
                encodedData[encodedData.length - 1] = '=';
                break;
            // Example: "Ma" (0x4D, 0x61) gives indexes 19, 22 and 4, so the output is "TWE=".
            case 2:
                d0 = data[data.length - 2] & 0xff;
                int d1 = data[data.length - 1] & 0xff;
                int p0 = (d0 >>> 2) & 0x3f;
                int p1 = (d0 << 4 | d1 >>> 4) & 0x3f;
                int p2 = (d1 << 2) & 0x3f;
                encodedData[encodedData.length - 4] = ENCODE_TABLE[p0];
                encodedData[encodedData.length - 3] = ENCODE_TABLE[p1];
                encodedData[encodedData.length - 2] = ENCODE_TABLE[p2];
                encodedData[encodedData.length - 1] = '=';
                break;
        }

        return encodedData;
    }

    public static byte[] decode(byte[] data) {
        // Empty input returns an empty array before the padding checks below index into it.
        if (data.length <= 0)
            return new byte[0];

        // Removes whitespace, line breaks and any other byte outside the alphabet, so the length
        // and padding checks see only Base64 characters and '='.
        byte[] normalizedData = stripInvalid(data);

        byte[] decodedData;

        // Output size follows the padding: "==" means one byte in the last quartet, "=" two and
        // none three; "TWE=" gives 3*0 + 2 = 2 bytes.
        if (normalizedData[normalizedData.length - 2] == '=') {
            decodedData = new byte[(3 * (normalizedData.length / 4 - 1)) + 1];
        } else if (normalizedData[normalizedData.length - 1] == '=') {
            decodedData = new byte[(3 * (normalizedData.length / 4 - 1)) + 2];
        } else {
            decodedData = new byte[(3 * (normalizedData.length / 4))];
        }

        // Stops before the last quartet, which may hold padding and is decoded after the loop.
        for (int i = 0, j = 0; i < normalizedData.length - 4; i += 4, j += 3) {
            byte d0 = DECODE_TABLE[normalizedData[i]];
            byte d1 = DECODE_TABLE[normalizedData[i + 1]];
            byte d2 = DECODE_TABLE[normalizedData[i + 2]];
            byte d3 = DECODE_TABLE[normalizedData[i + 3]];

            // The byte cast drops bits shifted above the low eight, so each pair of 6-bit values
            // yields exactly one output byte.
            decodedData[j] = (byte) (d0 << 2 | d1 >> 4);
            decodedData[j + 1] = (byte) (d1 << 4 | d2 >> 2);
            decodedData[j + 2] = (byte) (d2 << 6 | d3);
        }

        // Tail
        if (normalizedData[normalizedData.length - 2] == '=') {
            byte d0 = DECODE_TABLE[normalizedData[normalizedData.length - 4]];
            byte d1 = DECODE_TABLE[normalizedData[normalizedData.length - 3]];

            decodedData[decodedData.length - 1] = (byte) (d0 << 2 | d1 >> 4);
        } else if (normalizedData[normalizedData.length - 1] == '=') {
            byte d0 = DECODE_TABLE[normalizedData[normalizedData.length - 4]];
            byte d1 = DECODE_TABLE[normalizedData[normalizedData.length - 3]];
            byte d2 = DECODE_TABLE[normalizedData[normalizedData.length - 2]];

            decodedData[decodedData.length - 2] = (byte) (d0 << 2 | d1 >> 4);
            decodedData[decodedData.length - 1] = (byte) (d1 << 4 | d2 >> 2);
        } else {
            byte d0 = DECODE_TABLE[normalizedData[normalizedData.length - 4]];
            byte d1 = DECODE_TABLE[normalizedData[normalizedData.length - 3]];
            byte d2 = DECODE_TABLE[normalizedData[normalizedData.length - 2]];
            byte d3 = DECODE_TABLE[normalizedData[normalizedData.length - 1]];

            decodedData[decodedData.length - 3] = (byte) (d0 << 2 | d1 >> 4);
            decodedData[decodedData.length - 2] = (byte) (d1 << 4 | d2 >> 2);
            decodedData[decodedData.length - 1] = (byte) (d2 << 6 | d3);
        }


        return decodedData;
    }

    private static byte[] stripInvalid(byte[] data) {
        byte[] filteredData = new byte[data.length];
        int filteredLength = 0;

        for (int c = 0; c < data.length; c++) {
            // Valid bytes are packed to the front in their original order; '=' is kept wherever it
            // appears.
            if (isValidBase64Char(data[c])) {
                filteredData[filteredLength++] = data[c];
            }
        }

        byte[] normalizedData = new byte[filteredLength];
        System.arraycopy(filteredData, 0, normalizedData, 0, filteredLength);
        return normalizedData;
    }

    private static boolean isValidBase64Char(byte c) {
    	// 只有等号和base64字符表中的字符有效, 其余字符被忽略
    	if(c == '=') {
    		return true;
    	}
    	
    	// Negative bytes, that is non-ASCII values, are rejected before they could index
    	// DECODE_TABLE out of range.
    	if(c<0 || c>=128) {
    		return false;
    	}

    	if(ConfigCodec.DECODE_TABLE[c] == -1) {
    		return false;
    	}

        return true;
    }
    
    public static String encodeToString(byte[] data) {
        try {
            return new String(encode(data), "US-ASCII");
        } catch (UnsupportedEncodingException shouldNotHappen) {
            // Every Java platform must support US-ASCII, so this line is not expected to be
            // reached.
            throw new AssertionError(shouldNotHappen);
        }
    }
}
