// Stand-in for the Facebook SDK's exception: not the SDK, only what this app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * Message only; the SDK also has constructors taking a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
