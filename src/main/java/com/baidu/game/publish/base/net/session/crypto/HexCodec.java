/*
 * Converts between byte arrays and hex text, two characters per byte.
 */
package com.baidu.game.publish.base.net.session.crypto;

public class HexCodec {
    private static char HEX_DIGITS[] = { 
        '0', '1', '2', '3', '4', '5', 
        '6', '7', '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f' 
    };
    
    /** 
     * 将十六进制字符串解析成bytes
     * @throws IllegalArgumentException 如果长度不偶数
     */  
    public static byte[] hexToBytes(String hexString) throws IllegalArgumentException {  
        char[] chars = hexString.toCharArray();  
        if (chars.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
          
        byte[] hex = new byte[chars.length / 2];  
        for (int i = 0; i < chars.length; i += 2) {  
            String swap = new String(chars, i, 2);  
            // Each two-character slice is parsed in base 16, and a non-hex character makes
            // Integer.parseInt throw NumberFormatException. Values up to 0xff wrap in the byte
            // cast, so "ff" gives -1.
            hex[i / 2] = (byte) Integer.parseInt(swap, 16);  
        }  
          
        return hex;  
    }  
    
    /** 
     * 将bytes解析成十六进制字符串
     */  
    public static String bytesToHex(byte[] bytes) {  
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first, in lowercase: the byte -1 (0xff) gives "ff" and 0x0a gives "0a".
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        
        return sb.toString();  
    }  
}
