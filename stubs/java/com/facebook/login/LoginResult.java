// Stand-in for the Facebook SDK's sign-in result: not the SDK, only what this app calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    /**
     * Holds only the token; the SDK's result also lists granted permissions.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The token that the sign-in gave. */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
