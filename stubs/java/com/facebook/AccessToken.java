// Stand-in for the Facebook SDK's access token: not the SDK, only what this app calls.
package com.facebook;

public class AccessToken {

    /**
     * Memory only; the SDK also saves it on the device.
     */
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** The current token, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrent(AccessToken token) {
        current = token;
    }

    /** The token text. */
    public String getToken() {
        return token;
    }
}
