/*
 * Session id and AES key bytes that SessionManager keeps as the current session; the arrays are stored
 * and returned as given.
 */
package com.baidu.game.publish.base.network;

public class SessionInfo {

    private byte[] sessionId;

    private byte[] aesKey;

    public byte[] getSessionId() {
        return sessionId;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    public byte[] getAesKey() {

        return aesKey;
    }

    public void setAesKey(byte[] aesKey) {
        this.aesKey = aesKey;
    }
}
