/*
 * The account as the SDK's own screens see it (the floating web panel, the pay gate): its shown
 * name and whether it is a guest.
 */
package com.baidu.game.publish.base.account;

public class BDPlatformUser {
    private String name;
    private boolean guest;

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public boolean isGuest() {
        return guest;
    }

    void setGuest(boolean guest) {
        this.guest = guest;
    }
}
