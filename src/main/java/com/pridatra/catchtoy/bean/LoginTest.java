/*
 * Holds two int values and a guest token as plain mutable properties with getters and setters and
 * no validation.
 */
package com.pridatra.catchtoy.bean;

public class LoginTest {
    private int apple;

    public int getApple() {
        return apple;
    }

    public void setApple(int apple) {
        this.apple = apple;
    }

    public int getGuest() {
        return guest;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    /**
     * Declared after its accessors, which has no effect on behaviour; guest is 0 until set.
     */
    private int guest;

    /**
     * 游客登陆token
     */
    private String guestToken;

    public String getGuestToken() {
        return guestToken;
    }

    public void setGuestToken(String guestToken) {
        this.guestToken = guestToken;
    }
}
