/*
 * The account as the game sees it through BDGameSDK.getLoginUser: whether it is a guest. A user
 * made with the no-arg constructor stands for "nobody logged in".
 */
package com.baidu.game.publish.base.account;

public class BDGameUser {
    private boolean guest;

    public BDGameUser() {
    }

    public boolean isGuest() {
        return guest;
    }

    void setGuest(boolean guest) {
        this.guest = guest;
    }
}
