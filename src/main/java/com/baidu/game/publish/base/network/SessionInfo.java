/*
 * Cipher key and IV bytes that SessionManager keeps as the current session; the arrays are stored
 * and returned as given.
 */
package com.baidu.game.publish.base.network;

public class SessionInfo {

    private byte[] cipherKey;

    private byte[] cipherIv;

    public byte[] getCipherKey() {
        return cipherKey;
    }

    public void setCipherKey(byte[] cipherKey) {
        this.cipherKey = cipherKey;
    }

    public byte[] getCipherIv() {

        return cipherIv;
    }

    public void setCipherIv(byte[] cipherIv) {
        this.cipherIv = cipherIv;
    }
}
